package app.broadcast2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The shared background executor (audio transcode, game queries). */
public final class ExecutorHolder {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private ExecutorHolder() {
    }
}
