package app.call;

import android.app.Activity;

import org.webrtc.MediaConstraints;

/**
 * Holds the WebRTC set-up of one call (MediaCallController.webrtcHolder); as a floating window
 * (app.broadcast.DragTouchListener kind 0), the activity whose window the finger drags and that
 * window's place on the screen.
 */
public final class FloatingWindow {
    public RtcConfig config;
    public Activity host;
    public int posX;
    public int posY;

    /** The ICE servers and the peer, video and audio constraints of a call. */
    public static RtcConfig prepare() {
        return new RtcConfig(new MediaConstraints(), new MediaConstraints(), new MediaConstraints());
    }
}
