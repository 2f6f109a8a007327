package app.broadcast;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/** Whether a face mask is on the broadcaster's camera now. */
public final class FaceMaskController {
    public LiveVideoBroadcastActivity activity;
    public BroadcastPanel panel;

    public final boolean isActive() {
        return panel.cameraHolder != null && panel.cameraHolder.active;
    }
}
