/*
 * Abstract holder of shared image constants: center-crop scaling, ARGB_8888 bitmaps and four
 * colors parsed once at class load.
 */
package app.ui.drawing;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

public abstract class ImageDefaults
{
    public static final ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    public static final int accentColor = Color.parseColor("#ffff6d00");
    public static final int hintColor = Color.parseColor("#ff757575");
    /**
     * A six-digit string has no alpha part, and parseColor makes it opaque, 0xFF00FF00.
     */
    public static final int successColor = Color.parseColor("#00FF00");
    public static final int lightColor   = Color.parseColor("#FFFFFF");
}
