/*
 * Caches the system display density and a shared Canvas when the class loads. Offers dp-to-pixel
 * conversion and ARGB_8888 bitmap creation that retries on out-of-memory.
 */
package com.mobile.eris.custom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

public abstract class DisplayUtils {
    public static final float density;
    public static final Canvas scratchCanvas;

    static {
        DisplayMetrics displayMetrics;
        displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Read from Resources.getSystem(), so it reflects the device display rather than any
        // particular Context.
        density = displayMetrics.density;
        scratchCanvas = new Canvas();
    }

    // Retries after a GC on out-of-memory, returning null once retries run out
    public static Bitmap createBitmapWithRetry(int width, int height,
                                               int retryCount) {
        Bitmap.Config bitmap_config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, bitmap_config);
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            // Example: retryCount 2 allows three attempts in total, with a GC before each retry,
            // before null is returned.
            if (retryCount > 0) {
                System.gc();
                retryCount = retryCount - 1;
                return createBitmapWithRetry(width, height, retryCount);
            }
        }
        return bitmap;
    }

    public static int dpToPx(int dp) {
        // Example: density 2.75 and 5 dp gives 13.75, which rounds to 14 px.
        return Math.round((float) dp * density);
    }

}
