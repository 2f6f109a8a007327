package app.sticker;

import java.io.File;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.broadcast.GridPoint;
import app.broadcast2.FrameLimiter;

/**
 * The face swap job of the camera stickers (StickerRenderer): its counters and state, and the
 * frames of the source face it takes (one for a picture, up to 100 for a video). The swap itself
 * is OpenCV work, which a stand-in provides here, so a started job ends at once.
 */
public final class FaceSwapWorker {
    public static volatile boolean cancelled;
    public int processed;
    public int pending;
    public int errors;
    public Object lock = new Object();
    public GridPoint size;
    public LiveVideoBroadcastActivity activity;
    public FrameLimiter limiter;
    public File source;

    public synchronized void reset() {
        synchronized (lock) {
            processed = 0;
            pending = 0;
            errors = 0;
        }
    }

    public void start() {
        synchronized (lock) {
            processed += pending;
            pending = 0;
        }
    }

    /** The source face is a video: its frames are taken up to the limiter's limit. */
    public void processVideo(File video) {
        source = video;
        start();
    }
}
