/*
 * Continuation for a suspended SuspendingTask call: resuming stores the result, sets the sign bit
 * of state without touching its lower bits, and re-enters the task through execute(0L, false,
 * this).
 */
package app.coroutine;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public SuspendingTask L$0;
    public Object result;
    public int state;
    public final SuspendingTask coroutine;

    public SuspendContinuation(SuspendingTask cancellableJob, ContinuationImpl $completion) {
        super($completion);
        this.coroutine = cancellableJob;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.state |= Integer.MIN_VALUE;
        return this.coroutine.execute(0L, false, this);
    }
}
