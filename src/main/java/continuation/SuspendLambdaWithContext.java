/*
 * The constructor rejects a non-null completion whose context is not the EmptyContext singleton.
 * getContext always returns that singleton.
 */
package continuation;

import app.coroutines.CoroutineContext;
import app.coroutines.Continuation;
import app.coroutines.EmptyContext;

// Base for continuations that may only run in the empty coroutine context.
public abstract class SuspendLambdaWithContext extends SuspendLambda {

    public SuspendLambdaWithContext(Continuation completion) {
        super(completion);
        if (completion != null) {
            // The comparison is by identity, so only the singleton itself passes; a null
            // completion skips the check.
            if (completion.getContext() != EmptyContext.instance) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
            }
        }
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyContext.instance;
    }
}
