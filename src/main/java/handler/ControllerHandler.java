/*
 * Runs, on the looper it was built with, each Runnable that arrives as a message's obj, but only
 * for kind 1; for other kinds, and for messages whose obj is not a Runnable, handleMessage does
 * nothing.
 */
package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.broadcast2.BroadcastController;

/** The main-thread handler of the shared BroadcastController (kind 1): a posted task runs there. */
public final class ControllerHandler extends Handler {
    public final BroadcastController owner;
    public final int kind;

    public ControllerHandler(BroadcastController owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message message) {
        if (kind == 1 && message.obj instanceof Runnable) {
            ((Runnable) message.obj).run();
        }
    }
}
