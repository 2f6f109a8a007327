// Stand-in for the modified WebRTC's RtpTransceiver (not served): one media section of a connection.
package org.webrtc;

/**
 * Holds a media section's type, mid, direction, sender and receiver.
 */
public class RtpTransceiver {
    public enum RtpTransceiverDirection {
        SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE, STOPPED
    }

    public static final class RtpTransceiverInit {
        private final RtpTransceiverDirection direction;

        public RtpTransceiverInit() {
            this(RtpTransceiverDirection.SEND_RECV);
        }

        public RtpTransceiverInit(RtpTransceiverDirection direction) {
            this.direction = direction;
        }

        RtpTransceiverDirection direction() {
            return direction;
        }
    }

    private final MediaStreamTrack.MediaType mediaType;
    private String mid;
    private final RtpSender sender;
    private RtpReceiver receiver;
    private RtpTransceiverDirection direction;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, String mid, RtpSender sender, RtpTransceiverDirection direction) {
        this.mediaType = mediaType;
        this.mid = mid;
        this.sender = sender;
        this.direction = direction;
    }

    public MediaStreamTrack.MediaType getMediaType() {
        return mediaType;
    }

    public String getMid() {
        return mid;
    }

    void setMid(String mid) {
        this.mid = mid;
    }

    public RtpSender getSender() {
        return sender;
    }

    /**
     * Gives null until a receiver is set in this stub, unlike WebRTC, whose transceivers come with
     * one.
     */
    public RtpReceiver getReceiver() {
        return receiver;
    }

    void setReceiver(RtpReceiver receiver) {
        this.receiver = receiver;
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    void setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
    }
}
