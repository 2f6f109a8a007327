package app.camera;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.broadcast.BroadcastPanel;

/** The broadcaster's camera. */
public final class DefaultCameraController {
    public final LiveVideoBroadcastActivity activity;
    public final BroadcastPanel panel;

    public DefaultCameraController(LiveVideoBroadcastActivity activity, BroadcastPanel panel) {
        this.activity = activity;
        this.panel = panel;
    }
}
