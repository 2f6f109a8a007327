// Stand-in for the modified WebRTC's RtpReceiver (not served): receives a remote track; its observer hears of the
// first packet when the connection comes up.
package org.webrtc;

public class RtpReceiver {
    public interface Observer {
        void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType);
    }

    private final String id;
    private final MediaStreamTrack track;
    private volatile Observer observer;

    RtpReceiver(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public void SetObserver(Observer observer) {
        this.observer = observer;
    }

    void firstPacket() {
        Observer o = observer;
        if (o != null) {
            o.onFirstPacketReceived(track.mediaType());
        }
    }
}
