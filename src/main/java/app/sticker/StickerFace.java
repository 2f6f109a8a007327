package app.sticker;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A face found in a camera frame, in that frame's pixels: its bounds, the two corners of its mouth
 * and whether the mouth is open (active), which starts the open-mouth animation of some masks.
 */
public final class StickerFace {
    public Rect bounds;
    public PointF mouthLeft;
    public PointF mouthRight;
    public boolean active;
}
