// Stand-in for OpenCV's Mat (OpenCV's native library can't load here): a small matrix of 8-bit pixels with 1 to 4
// channels, held in Java; put and get of column 0 under R8-renamed names (k, j).
package org.opencv.core;

public class Mat {
    int rows;
    int cols;
    int channels = 1;
    double[] data = new double[0];

    public Mat() {
    }

    Mat(int rows, int cols, int channels) {
        create(rows, cols, channels);
    }

    void create(int rows, int cols, int channels) {
        this.rows = rows;
        this.cols = cols;
        this.channels = channels;
        this.data = new double[rows * cols * channels];
    }

    void copyFrom(Mat src) {
        create(src.rows, src.cols, src.channels);
        System.arraycopy(src.data, 0, data, 0, data.length);
    }

    public static Mat zeros(Size size, int type) {
        return new Mat((int) size.height, (int) size.width, CvType.channels(type));
    }

    /** put(row, 0, value): the first channel of the element in column 0 of the row. */
    public void k(int row, double value) {
        data[row * cols * channels] = value;
    }

    /** put(row, 0, values): the channel values of the element in column 0 of the row. */
    public void k(int row, double[] values) {
        System.arraycopy(values, 0, data, row * cols * channels, Math.min(values.length, channels));
    }

    /** get(row, 0): the channel values of the element in column 0 of the row. */
    public double[] j(int row) {
        double[] values = new double[channels];
        System.arraycopy(data, row * cols * channels, values, 0, channels);
        return values;
    }

    public int cols() {
        return cols;
    }

    public int rows() {
        return rows;
    }
}
