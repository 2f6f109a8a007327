/*
 * Holds the hardware encoder codec list, filled lazily by CodecConfig.getPreferredCodec.
 */
package app.call2;

import org.webrtc.VideoCodecInfo;

public abstract class HardwareCodecCache {
    public static VideoCodecInfo[] hardwareCodecs;
}
