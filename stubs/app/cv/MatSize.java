// Stand-in for OpenCV's Size under the name the code gives it (app.cv.MatSize; OpenCV's Java classes are called
// under renamed names).
package app.cv;

public class MatSize {
    public final double width;
    public final double height;

    public MatSize(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
