// Stand-in for the modified WebRTC's VideoCodecMimeType (not served).
package org.webrtc;

public enum VideoCodecMimeType {
    VP8, VP9, H264, AV1, H265
}
