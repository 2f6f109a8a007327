// Stand-in for OpenCV's CvType (OpenCV's native library can't load here).
package org.opencv.core;

public final class CvType {
    /** One 8-bit channel. */
    public static final int CV_8UC1 = 0;

    private CvType() {
    }

    /** The number of channels of a type. */
    public static int channels(int type) {
        return (type >> 3) + 1;
    }
}
