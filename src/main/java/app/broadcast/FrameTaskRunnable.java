package app.broadcast;

import app.effect.DispatchRunnable;

/**
 * Kind 17: the face detection of an uploaded sticker frame arrived; the dispatch that uploaded it
 * (DispatchRunnable kind 15) is done, so nothing waits on it any more.
 */
public final class FrameTaskRunnable implements Runnable {
    public final Object owner;
    public final int kind;

    public FrameTaskRunnable(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 17 && owner instanceof DispatchRunnable) {
            synchronized (owner) {
                owner.notifyAll();
            }
        }
    }
}
