/*
 * Callback contract: getContext supplies its context, and resumeWith receives the resumed value.
 */
package app.coroutines;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
