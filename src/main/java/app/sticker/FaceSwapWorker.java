package app.sticker;

import android.app.Activity;

import app.broadcast.GridPoint;

/**
 * The face swap job of the camera stickers (StickerRenderer): its counters and state. The swap
 * itself is OpenCV work, which a stand-in provides here, so a started job ends at once.
 */
public final class FaceSwapWorker {
    public static volatile boolean cancelled;
    public int processed;
    public int pending;
    public int errors;
    public Object lock = new Object();
    public GridPoint size;
    public Activity activity;

    public synchronized void reset() {
        processed = 0;
        pending = 0;
        errors = 0;
    }

    public void start() {
        synchronized (lock) {
            processed += pending;
            pending = 0;
        }
    }
}
