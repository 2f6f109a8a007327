// Stand-in for the video edit engine (a media engine, not rebuilt here): a picture over the frames.
package app.telbelor.filter;

import android.graphics.Bitmap;
import android.graphics.Paint;

public final class ImageOverlayFilter {
    public Paint paint;
    public Bitmap bitmap;
    public int width;
    public int height;
    public int position;
}
