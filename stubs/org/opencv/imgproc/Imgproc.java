// Stand-in for OpenCV's Imgproc (OpenCV's native library can't load here): the colour conversions in Java; the two
// filters whose settings their R8-renamed calls (a, h) hide leave the picture as it is.
package org.opencv.imgproc;

import org.opencv.core.MatAccess;
import org.opencv.core.Mat;

public final class Imgproc {
    /** Drop the alpha channel (RGBA to RGB). */
    public static final int COLOR_RGBA2RGB = 1;
    /** Three channels to grey. */
    public static final int COLOR_BGR2GRAY = 6;
    /** Grey to three channels. */
    public static final int COLOR_GRAY2BGR = 8;

    private Imgproc() {
    }

    /** The conversion for the codes above. */
    public static void cvtColor(Mat src, Mat dst, int code) {
        int pixels = MatAccess.rows(src) * MatAccess.cols(src);
        int inCh = MatAccess.channels(src);
        double[] in = MatAccess.data(src);
        int outCh;
        double[] out;
        switch (code) {
            case COLOR_RGBA2RGB:
                outCh = 3;
                out = new double[pixels * 3];
                for (int p = 0; p < pixels; p++) {
                    System.arraycopy(in, p * inCh, out, p * 3, 3);
                }
                break;
            case COLOR_BGR2GRAY:
                outCh = 1;
                out = new double[pixels];
                for (int p = 0; p < pixels; p++) {
                    out[p] = Math.round(0.114 * in[p * inCh] + 0.587 * in[p * inCh + 1] + 0.299 * in[p * inCh + 2]);
                }
                break;
            case COLOR_GRAY2BGR:
                outCh = 3;
                out = new double[pixels * 3];
                for (int p = 0; p < pixels; p++) {
                    out[p * 3] = out[p * 3 + 1] = out[p * 3 + 2] = in[p * inCh];
                }
                break;
            default:
                throw new IllegalArgumentException("colour conversion " + code + " is not in the stand-in");
        }
        MatAccess.set(dst, MatAccess.rows(src), MatAccess.cols(src), outCh, out);
    }

    /** A filter whose settings the renamed call hides: the picture is copied as it is. */
    public static void a(Mat src, Mat dst) {
        MatAccess.copy(src, dst);
    }

    /** A filter whose settings the renamed call hides: the picture is copied as it is. */
    public static void h(Mat src, Mat dst) {
        MatAccess.copy(src, dst);
    }
}
