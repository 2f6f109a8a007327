// Stand-in for the modified WebRTC's RtpSender (not served): sends a local track (no media goes out).
package org.webrtc;

public class RtpSender {
    private final String id;
    private final MediaStreamTrack.MediaType mediaType;
    private volatile MediaStreamTrack track;

    RtpSender(String id, MediaStreamTrack.MediaType mediaType, MediaStreamTrack track) {
        this.id = id;
        this.mediaType = mediaType;
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    MediaStreamTrack.MediaType mediaType() {
        return mediaType;
    }

    /** Sends another track (or none); the old one is disposed when takeOwnership is set. */
    public boolean setTrack(MediaStreamTrack newTrack, boolean takeOwnership) {
        MediaStreamTrack old = track;
        track = newTrack;
        if (takeOwnership && old != null && old != newTrack) {
            old.dispose();
        }
        return true;
    }
}
