// Stand-in for Kotlin's ContinuationImpl under its R8-renamed name (X1.c): extends kotlin's own.
package X1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class c extends ContinuationImpl {
    public c(Continuation<Object> completion) {
        super(completion);
    }
}
