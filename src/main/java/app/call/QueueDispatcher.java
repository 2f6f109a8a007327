package app.call;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;

/**
 * The default owner VersusSession.initDefaults builds: a kind, the handler it posts on and the
 * queue shared by every dispatcher.
 */
public final class QueueDispatcher {
    public static BlockingQueue queue;
    public final int kind;
    public Handler handler;

    public QueueDispatcher(int kind) {
        this.kind = kind;
    }
}
