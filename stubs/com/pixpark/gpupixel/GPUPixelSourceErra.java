// Stand-in for the app's GPUPixel source (GPUPixel is a native GPU filter library, not served): a plain stand-in
// that keeps the picture and filter names it is given and renders nothing.
package com.pixpark.gpupixel;

import android.app.Activity;
import android.graphics.Bitmap;

public final class GPUPixelSourceErra {
    private static final GPUPixelSourceErra INSTANCE = new GPUPixelSourceErra();

    private GPUPixelSourceErra() {
    }

    public static GPUPixelSourceErra get() {
        return INSTANCE;
    }

    /** Prepares the GPU pipeline for the activity; the second argument is an optional callback. */
    public void init(Activity activity, Object callback) {
    }

    /** The picture the filters work on. */
    public void uploadBitmap(Bitmap bitmap) {
    }

    /** The filters to apply, by name. */
    public void updateFilters(String[] filters) {
    }

    /** One property of a named filter (a slider of the live's filter dialog), as a 0..n fraction. */
    public void setFilterProperty(String filter, int key, float value) {
    }
}
