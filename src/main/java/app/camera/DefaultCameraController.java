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

    /** Whether the broadcaster's camera is on (the broadcast is not audio only). */
    public boolean isCameraOn() {
        return panel.broadcast != null && !panel.broadcast.isAudioOnly();
    }

    /** Turns the camera on or off: off makes the broadcast audio only (its picture shows). */
    public void setCameraOn(boolean on, boolean notify) {
        if (panel.broadcast != null) {
            panel.broadcast.setAudioOnly(!on);
        }
        panel.setVideoVisible(!on);
        if (notify) {
            activity.getBroadcaster().setAudioOnlyMode(!on, null);
        }
    }
}
