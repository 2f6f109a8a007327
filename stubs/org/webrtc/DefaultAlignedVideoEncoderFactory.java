// Stand-in for the modified WebRTC's DefaultAlignedVideoEncoderFactory (not served; encoders are devices): offers
// the software codecs (VP8, VP9, AV1) and the hardware ones (none here); nothing is encoded.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class DefaultAlignedVideoEncoderFactory implements VideoEncoderFactory {
    private final HardwareVideoEncoderFactory hardware;

    public DefaultAlignedVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
                                             boolean enableH264HighProfile, ResolutionAdjustment adjustment) {
        this.hardware = new HardwareVideoEncoderFactory(sharedContext, enableIntelVp8Encoder, enableH264HighProfile);
    }

    /** The key frame interval of new encoders, in seconds (a member of the modified WebRTC); nothing is encoded here. */
    public void setKeyFrameIntervalSec(int seconds) {
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        List<VideoCodecInfo> codecs = new ArrayList<>();
        for (VideoCodecMimeType type : new VideoCodecMimeType[]{VideoCodecMimeType.VP8, VideoCodecMimeType.VP9, VideoCodecMimeType.AV1}) {
            codecs.add(new VideoCodecInfo(type.name(), null));
        }
        for (VideoCodecInfo info : hardware.getSupportedCodecs()) {
            boolean known = false;
            for (VideoCodecInfo have : codecs) {
                known |= have.name.equals(info.name);
            }
            if (!known) {
                codecs.add(info);
            }
        }
        return codecs.toArray(new VideoCodecInfo[0]);
    }
}
