package app.sticker;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Where a sticker is drawn on a frame: its rectangle, the matrix it is drawn with (the face's
 * tilt), and the two mouth corners (start, end) in the face's frame.
 */
public final class StickerLayout {
    public float x;
    public float y;
    public float width;
    public float height;
    public Matrix matrix = new Matrix();
    public PointF start = new PointF();
    public PointF end = new PointF();
}
