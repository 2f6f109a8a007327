// Stand-in for the modified WebRTC's AudioTrack (not served): no audio plays.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }

    /** The playback volume; nothing plays here. */
    public void setVolume(double volume) {
    }
}
