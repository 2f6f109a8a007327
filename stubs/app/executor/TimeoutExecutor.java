// Stand-in for a library-internal worker pool (R8-moved) that util3.AppUtils.runWithTimeout submits
// to: daemon threads that mark themselves in app.timeout.TimeoutGuard.
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.timeout.TimeoutGuard;

public final class TimeoutExecutor {
    public static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(() -> {
            TimeoutGuard.insideWorker.set(true);
            runnable.run();
        }, "timeout-worker");
        thread.setDaemon(true);
        return thread;
    });

    private TimeoutExecutor() {
    }
}
