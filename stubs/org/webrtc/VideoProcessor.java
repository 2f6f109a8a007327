// Stand-in for the modified WebRTC's VideoProcessor (not served): sits between a capturer and its video source.
package org.webrtc;

public interface VideoProcessor extends CapturerObserver {
    void setSink(VideoSink sink);
}
