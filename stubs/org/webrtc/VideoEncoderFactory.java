// Stand-in for the modified WebRTC's VideoEncoderFactory (not served).
package org.webrtc;

public interface VideoEncoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
