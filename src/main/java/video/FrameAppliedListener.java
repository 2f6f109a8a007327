package video;

/** Hears that a processed frame went out on the stream. */
public interface FrameAppliedListener {
    void onFrameApplied(Object payload);
}
