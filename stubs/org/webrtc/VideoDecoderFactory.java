// Stand-in for the modified WebRTC's VideoDecoderFactory (not served).
package org.webrtc;

public interface VideoDecoderFactory {
    VideoCodecInfo[] getSupportedCodecs();
}
