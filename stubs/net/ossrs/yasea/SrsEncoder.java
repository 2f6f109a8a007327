// Stand-in for the Yasea fork's audio/video encoder (not served; the media encoders are devices): a plain stand-in
// with its settings and no media.
package net.ossrs.yasea;

public class SrsEncoder {
    /** Frames a second of the stream. */
    public static final int VFPS = 24;
    /** Width of the frames given to face detection. */
    public static final int FACE_DETECT_WIDTH = 320;
    /** Width of the frames given to face swapping. */
    public static final int FACE_SWAP_WIDTH = 480;

    private boolean videoMessageEmbedding;
    private boolean lowProfileAudioStreaming;

    /** Whether the device encodes H.265; no encoder is here. */
    public static boolean isHevcSupported() {
        return false;
    }

    public static int getSupportedSampleRate() {
        return 44100;
    }

    public static int getSupportedChannelCount() {
        return 1;
    }

    /** The audio bitrate for the sample rate. */
    public static int getSupportedAudioBitrate(int sampleRate) {
        return sampleRate >= 44100 ? 64000 : 32000;
    }

    public boolean isVideoMessageEmbedding() {
        return videoMessageEmbedding;
    }

    public void setVideoMessageEmbedding(boolean embedding) {
        videoMessageEmbedding = embedding;
    }

    public boolean isLowProfileAudioStreaming() {
        return lowProfileAudioStreaming;
    }

    void setLowProfileAudioStreaming(boolean low) {
        lowProfileAudioStreaming = low;
    }
}
