/*
 * Thin static wrappers over three platform calls: the first frame from a media retriever, a
 * PrecomputedText parameter builder from a paint, and disabling fallback line spacing on a
 * TextView.
 */
package app.call;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.PrecomputedText;
import android.text.TextPaint;
import android.widget.TextView;

public abstract class MediaUtils {
    public static Bitmap extractFrame(MediaMetadataRetriever mediaMetadataRetriever) {
        return mediaMetadataRetriever.getFrameAtIndex(0);
    }

    public static PrecomputedText.Params.Builder createPrecomputedParams(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static void disableFallbackSpacing(TextView textView) {
        textView.setFallbackLineSpacing(false);
    }
}
