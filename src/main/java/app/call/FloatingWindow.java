package app.call;

import org.webrtc.MediaConstraints;

/**
 * Holds the WebRTC set-up of one call (MediaCallController.webrtcHolder).
 */
public final class FloatingWindow {
    public RtcConfig config;

    /** The ICE servers and the peer, video and audio constraints of a call. */
    public static RtcConfig prepare() {
        return new RtcConfig(new MediaConstraints(), new MediaConstraints(), new MediaConstraints());
    }
}
