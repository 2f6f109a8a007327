package game.board;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * width and height default to 1; the flags start false and the references null.
 */
public final class CandyCell {
    public boolean matched;
    public CandyKind obstacle;
    public Bitmap image;
    public RectF bounds;
    public boolean selected;
    public int width = 1;
    public int height = 1;
    public boolean falling;
}
