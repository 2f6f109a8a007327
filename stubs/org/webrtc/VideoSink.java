// Stand-in for the modified WebRTC's VideoSink (not served).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
