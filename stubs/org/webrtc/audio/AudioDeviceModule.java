// Stand-in for the modified WebRTC's AudioDeviceModule (not served; microphones and speakers are devices).
package org.webrtc.audio;

public interface AudioDeviceModule {
    void setSpeakerMute(boolean mute);

    void setMicrophoneMute(boolean mute);

    void release();
}
