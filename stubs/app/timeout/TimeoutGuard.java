// Stand-in for a library-internal flag (R8-moved) that util3.AppUtils.runWithTimeout reads: true on
// the threads of app.executor.TimeoutExecutor, so a timed call made from inside one is told apart.
package app.timeout;

public final class TimeoutGuard {
    public static final ThreadLocal<Boolean> insideWorker = new ThreadLocal<>();

    private TimeoutGuard() {
    }
}
