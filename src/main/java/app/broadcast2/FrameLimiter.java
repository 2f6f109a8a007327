package app.broadcast2;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of an overlay, in order, at most limit of them: a watermark patch (setOutput), or the
 * composed GIF frames of an edited video (add, one region list a frame).
 */
public final class FrameLimiter {
    public final int limit;
    public List frames = new ArrayList();

    public FrameLimiter(int limit) {
        this.limit = limit;
    }

    public void setOutput(List frames) {
        this.frames = frames;
    }

    public void add(Object frame) {
        if (frames.size() < limit) frames.add(frame);
    }
}
