/*
 * Context contract: fold walks elements with an accumulator, get and minusKey find or drop by Key,
 * and plus merges two contexts.
 */
package app.coroutines;

import functions.TwoArgFunction;

public interface CoroutineContext {
    Object fold(Object obj, TwoArgFunction twoArgFunction);

    ContextElement get(Key key);

    CoroutineContext minusKey(Key key);

    CoroutineContext plus(CoroutineContext coroutineContext);
}
