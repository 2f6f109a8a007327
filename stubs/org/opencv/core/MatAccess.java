// Part of the OpenCV stand-in: lets the stand-in's other packages reach a Mat's pixels.
package org.opencv.core;

public final class MatAccess {
    private MatAccess() {
    }

    public static int rows(Mat m) {
        return m.rows;
    }

    public static int cols(Mat m) {
        return m.cols;
    }

    public static int channels(Mat m) {
        return m.channels;
    }

    public static double[] data(Mat m) {
        return m.data;
    }

    public static void set(Mat m, int rows, int cols, int channels, double[] data) {
        m.create(rows, cols, channels);
        m.data = data;
    }

    public static void copy(Mat src, Mat dst) {
        if (src != dst) {
            dst.copyFrom(src);
        }
    }
}
