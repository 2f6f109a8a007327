/*
 * A plain holder of one cell's image, bounds and animation timing; slot defaults to -1 and the
 * other fields to null or zero.
 */
package game.board;

import android.graphics.Bitmap;
import android.graphics.RectF;
import app.game.ActionCallback;
import app.game.ResetListener;

public final class CellState {
    public Bitmap image;
    public RectF bounds;
    public ActionCallback animation;
    public long startTime;
    public long duration;
    public CandyCell cell;
    public ResetListener effect;
    public int slot = -1;
}
