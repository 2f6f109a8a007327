package app.broadcast2;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** A picture and where it is drawn on an output frame. */
public final class FrameRegion {
    public final Bitmap bitmap;
    public final Rect bounds;

    public FrameRegion(Bitmap bitmap, Rect bounds) {
        this.bitmap = bitmap;
        this.bounds = bounds;
    }
}
