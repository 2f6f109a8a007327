// Stand-in for OpenCV's Android Utils (OpenCV's native library can't load here); b is matToBitmap under an R8-renamed
// name, with its arguments in the order the code passes them.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;
import org.opencv.core.MatAccess;

public final class Utils {
    private Utils() {
    }

    /** The bitmap as an RGBA matrix. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        double[] data = new double[w * h * 4];
        for (int p = 0; p < pixels.length; p++) {
            int c = pixels[p];
            data[p * 4] = (c >> 16) & 0xff;
            data[p * 4 + 1] = (c >> 8) & 0xff;
            data[p * 4 + 2] = c & 0xff;
            data[p * 4 + 3] = (c >>> 24);
        }
        MatAccess.set(mat, h, w, 4, data);
    }

    /** matToBitmap: the matrix (grey, RGB or RGBA) drawn into the bitmap of its size. */
    public static void b(Bitmap bitmap, Mat mat) {
        int w = MatAccess.cols(mat);
        int h = MatAccess.rows(mat);
        int ch = MatAccess.channels(mat);
        double[] data = MatAccess.data(mat);
        int[] pixels = new int[w * h];
        for (int p = 0; p < pixels.length; p++) {
            int r = (int) data[p * ch];
            int g = ch >= 3 ? (int) data[p * ch + 1] : r;
            int b = ch >= 3 ? (int) data[p * ch + 2] : r;
            int a = ch == 4 ? (int) data[p * ch + 3] : 0xff;
            pixels[p] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
