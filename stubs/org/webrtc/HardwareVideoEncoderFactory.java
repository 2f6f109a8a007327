// Stand-in for the modified WebRTC's HardwareVideoEncoderFactory (not served; encoders are devices): this machine
// has no hardware video encoder, so it offers no codec.
package org.webrtc;

public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
    public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
                                       boolean enableH264HighProfile) {
    }

    /** Whether software-backed codecs of the platform are left out as well (a member of the modified WebRTC). */
    public void setOnlyHardwareAccelerated(boolean only) {
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return new VideoCodecInfo[0];
    }
}
