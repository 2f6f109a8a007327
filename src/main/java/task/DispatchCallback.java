package task;

import java.util.concurrent.ConcurrentLinkedDeque;

import app.broadcast2.BroadcastController;
import video.VideoFrame;

/** Kind 5: a processed camera frame is queued on the BroadcastController (its extra deque) for the stream. */
public final class DispatchCallback {
    public final BroadcastController owner;
    public final int kind;

    public DispatchCallback(BroadcastController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public void onFrameProcessed(VideoFrame frame) {
        if (kind == 5) {
            ((ConcurrentLinkedDeque) owner.extra).add(frame);
        }
    }
}
