// Stand-in for OpenCV's Core (OpenCV's native library can't load here): the matrix operations the code calls, in
// Java; d (getBuildInformation) and g (split, the list first) under R8-renamed names.
package org.opencv.core;

import java.util.List;

public final class Core {
    private Core() {
    }

    /** Each value of src looked up in the 256-entry table. */
    public static void LUT(Mat src, Mat lut, Mat dst) {
        double[] out = new double[src.data.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = lut.data[(int) src.data[i] * lut.channels];
        }
        dst.create(src.rows, src.cols, src.channels);
        dst.data = out;
    }

    /** a AND b, element by element. */
    public static void bitwise_and(Mat a, Mat b, Mat dst) {
        double[] out = new double[a.data.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((int) a.data[i]) & ((int) b.data[i]);
        }
        dst.create(a.rows, a.cols, a.channels);
        dst.data = out;
    }

    /** getBuildInformation() */
    public static String d() {
        return "OpenCV stand-in in Java (no native library)";
    }

    /** One matrix with a channel for each matrix of the list. */
    public static void merge(List<Mat> channels, Mat dst) {
        Mat first = channels.get(0);
        int n = channels.size();
        double[] out = new double[first.rows * first.cols * n];
        for (int p = 0; p < first.rows * first.cols; p++) {
            for (int ch = 0; ch < n; ch++) {
                out[p * n + ch] = channels.get(ch).data[p];
            }
        }
        dst.create(first.rows, first.cols, n);
        dst.data = out;
    }

    /** split(src, channels): the list gets a one-channel matrix for each channel of src. */
    public static void g(List<Mat> channels, Mat src) {
        channels.clear();
        for (int ch = 0; ch < src.channels; ch++) {
            Mat m = new Mat(src.rows, src.cols, 1);
            for (int p = 0; p < src.rows * src.cols; p++) {
                m.data[p] = src.data[p * src.channels + ch];
            }
            channels.add(m);
        }
    }
}
