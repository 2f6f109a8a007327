package app.effect;

/** A frame waiting for the effects session that it is handed to. */
public final class FrameCallback {
    public final SessionHandle owner;
    public final FrameSink frame;

    public FrameCallback(SessionHandle owner, FrameSink frame) {
        this.owner = owner;
        this.frame = frame;
    }
}
