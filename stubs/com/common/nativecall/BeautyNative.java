// Stand-in for a JNI wrapper of a native beauty filter (not served; a GPU/native filter): a plain stand-in that hands
// back the picture it was given, unfiltered.
package com.common.nativecall;

import android.graphics.Bitmap;

public final class BeautyNative {
    private static final BeautyNative INSTANCE = new BeautyNative();
    private Bitmap input;

    private BeautyNative() {
    }

    public static BeautyNative a() {
        return INSTANCE;
    }

    /** Takes the picture to filter. */
    public void e(Bitmap bitmap) {
        input = bitmap;
    }

    /** Prepares the filter. */
    public void c() {
    }

    /** Sets the strength (0 to 100). */
    public void d(int level) {
    }

    /** The filtered picture: a copy of the input. */
    public Bitmap b() {
        return input == null ? null : input.copy(input.getConfig() != null ? input.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    /** Lets go of the picture. */
    public void f() {
        input = null;
    }
}
