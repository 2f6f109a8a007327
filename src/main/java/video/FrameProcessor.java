package video;

import app.media.FrameSize;
import task.DispatchCallback;

/**
 * Runs the publisher's camera frames through its overlays (BroadcastController kind 11). The GPU
 * effects themselves are an engine that is not rebuilt here: a frame goes out as it came in, and
 * the processed frame is handed to the callback.
 */
public final class FrameProcessor {
    public long startTime;
    public Object lock;
    public boolean running;
    public DispatchCallback callback;
    public FrameSize frameSize;
    private final FrameState state = new FrameState();

    public FrameState getState() {
        return state;
    }

    public void process(VideoFrame frame) {
        synchronized (lock) {
            frame.result = frame.output;
            frame.resultWidth = frame.outputWidth;
            frame.resultHeight = frame.outputHeight;
        }
        if (callback != null) {
            callback.onFrameProcessed(frame);
        }
    }
}
