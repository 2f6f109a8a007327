package game.board;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * width and status default to 1; the flags start false and the references null. width is the
 * count drawn on a blocker (the hits it still takes); status 1 is a cell at rest, which matches and
 * can be swiped.
 */
public final class CandyCell {
    public boolean matched;
    public CandyKind obstacle;
    public Bitmap image;
    public RectF bounds;
    public boolean selected;
    public int width = 1;
    public int status = 1;
    public boolean falling;
}
