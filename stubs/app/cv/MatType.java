// Stand-in for OpenCV's CvType under the name the code gives it (app.cv.MatType).
package app.cv;

public final class MatType {
    /** One 8-bit channel (CV_8UC1). */
    public static final int DEFAULT = 0;

    private MatType() {
    }

    /** The number of channels of a type. */
    public static int channels(int type) {
        return (type >> 3) + 1;
    }
}
