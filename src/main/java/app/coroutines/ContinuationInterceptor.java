/*
 * Context element that can swap a continuation through interceptContinuation and is told of its
 * release.
 */
package app.coroutines;

public interface ContinuationInterceptor extends ContextElement {
    Continuation interceptContinuation(Continuation continuation);

    void releaseInterceptedContinuation(Continuation continuation);
}
