// Stand-in for the modified WebRTC's MediaSource (not served).
package org.webrtc;

public class MediaSource {
    public void dispose() {
    }
}
