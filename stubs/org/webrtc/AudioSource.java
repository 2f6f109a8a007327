// Stand-in for the modified WebRTC's AudioSource (not served; the microphone is a device): no audio is captured.
package org.webrtc;

public class AudioSource extends MediaSource {
    AudioSource() {
    }
}
