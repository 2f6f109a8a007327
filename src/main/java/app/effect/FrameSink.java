package app.effect;

import android.view.View;

/** One camera frame on its way to the effects (its bytes and size), and the view it is shown on. */
public final class FrameSink {
    public byte[] data;
    public int width;
    public int height;
    public View renderer;

    /** The frames from now on are also shown on this view. */
    public final void attach(View renderer) {
        this.renderer = renderer;
    }
}
