package app.broadcast;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/** The viewers of the broadcast screen. */
public final class ViewerController {
    public static final Object DEFAULT = new Object();
    public LiveVideoBroadcastActivity activity;
    public BroadcastPanel panel;
}
