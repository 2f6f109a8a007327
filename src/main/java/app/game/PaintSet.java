package app.game;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The paints and paths a candy session draws with (built by BroadcastController), and the bitmaps
 * of the particle effects DataCacheManager draws.
 */
public final class PaintSet {
    public Path outerPath;
    public Path innerPath;
    public Path glowPath;
    public Paint outlinePaint;
    public Paint innerOutlinePaint;
    public Paint whiteFill;
    public Paint glowStroke;
    public Paint whiteStroke;
    public Paint glowFill;
    public Paint highlightStroke;
    public Paint highlightFill;
    public Paint borderPaint;
    public Paint bitmapPaint;
    public Bitmap shadowBitmap;
    public Bitmap overlayBitmap;
    public Bitmap trailBitmap;
    public Bitmap[] frameBitmaps;
}
