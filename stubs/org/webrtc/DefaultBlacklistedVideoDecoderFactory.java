// Stand-in for the modified WebRTC's DefaultBlacklistedVideoDecoderFactory (not served; decoders are devices):
// offers the software decoders (VP8, VP9, AV1); nothing is decoded.
package org.webrtc;

public class DefaultBlacklistedVideoDecoderFactory implements VideoDecoderFactory {
    /** @param hardwareDecoding whether hardware decoders may be used; this machine has none */
    public DefaultBlacklistedVideoDecoderFactory(EglBase.Context sharedContext, boolean hardwareDecoding) {
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[]{
                new VideoCodecInfo(VideoCodecMimeType.VP8.name(), null),
                new VideoCodecInfo(VideoCodecMimeType.VP9.name(), null),
                new VideoCodecInfo(VideoCodecMimeType.AV1.name(), null)};
    }
}
