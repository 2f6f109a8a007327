/*
 * Keeps the broadcast activity and panel given at construction; both fields are final, so each
 * detector stays tied to one screen.
 */
package app.face;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.broadcast.BroadcastPanel;

/** The face detection of the broadcaster's camera. */
public final class FaceDetector {
    public final LiveVideoBroadcastActivity activity;
    public final BroadcastPanel panel;

    public FaceDetector(LiveVideoBroadcastActivity activity, BroadcastPanel panel) {
        this.activity = activity;
        this.panel = panel;
    }
}
