package app.facefilter;

import android.app.Activity;

/**
 * The face detector config of the camera stickers (StickerRenderer.detectorConfig): the screen it
 * runs for and the listener told when an uploaded frame has been looked at.
 */
public final class FrameProcessor {
    public final Activity activity;
    public Runnable listener;

    public FrameProcessor(Activity activity) {
        this.activity = activity;
    }

    /** A frame was looked at (the GPU face detection is a stand-in): the listener goes on. */
    public void onFrameProcessed() {
        if (listener != null) {
            listener.run();
        }
    }
}
