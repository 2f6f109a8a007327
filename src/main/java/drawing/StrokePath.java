/*
 * Holds, in final fields, a stroke's color and size with the Path it follows.
 */
package drawing;

import android.graphics.Path;

public final class StrokePath {
    public final int color;
    public final int size;
    public final Path path;

    public StrokePath(int color, int size, Path path) {
      this.path = path;
      this.color = color;
      this.size = size;
    }
}
