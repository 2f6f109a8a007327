package video;

/** Who hears that a processed frame was applied to the stream, and what it is told. */
public final class FrameCompletion {
    public FrameAppliedListener listener;
    public Object payload;
}
