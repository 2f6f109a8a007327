package video;

/**
 * One camera frame of the publisher (BroadcastController kind 11): its RGBA bytes and size, the
 * output the effects start from and the result that is streamed, and who hears it was applied.
 */
public final class VideoFrame {
    public int format;
    public byte[] data;
    public int width;
    public int height;
    public byte[] output;
    public int outputWidth;
    public int outputHeight;
    public byte[] result;
    public int resultWidth;
    public int resultHeight;
    public FrameCompletion completion;
}
