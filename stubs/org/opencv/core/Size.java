// Stand-in for OpenCV's Size (OpenCV's native library can't load here).
package org.opencv.core;

public class Size {
    public final double width;
    public final double height;

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
