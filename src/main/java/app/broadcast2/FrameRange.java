package app.broadcast2;

import android.graphics.Rect;

/** Shows the frames of frameLimiter inside rect from one time of the video to another. */
public final class FrameRange {
    public FrameLimiter frameLimiter;
    public Rect rect;
    public long from;
    public long to;
}
