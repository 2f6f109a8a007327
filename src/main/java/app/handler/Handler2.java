package app.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * The Handler ActionDispatcher kind 12 keeps in owner: it runs on the given looper; its owner and
 * kind are not read.
 */
public final class Handler2 extends Handler {

    public Handler2(Object owner, Looper looper, int kind) {
        super(looper);
    }
}
