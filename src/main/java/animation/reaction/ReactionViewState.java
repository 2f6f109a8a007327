/*
 * A mutable record for one reaction image: its ImageView and drawable, its size, its start and end
 * points, an offset and a visibility flag, all set directly by callers.
 */
package animation.reaction;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ReactionViewState {
    public ImageView imageView;
    public Drawable drawable;
    public int width;
    public int height;
    public Point startPoint;
    public Point endPoint;
    public int offset;
    public boolean visible;
}
