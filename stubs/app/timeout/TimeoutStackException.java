// Stand-in for a library-internal exception (R8-moved) that util3.AppUtils.runWithTimeout throws on a
// timeout: the timeout as cause, with the stack of the worker thread at that moment.
package app.timeout;

import java.util.List;

public final class TimeoutStackException extends Exception {
    public TimeoutStackException(Throwable cause, List<StackTraceElement> workerStack) {
        super(cause.getMessage(), cause);
        if (workerStack != null) {
            setStackTrace(workerStack.toArray(new StackTraceElement[0]));
        }
    }
}
