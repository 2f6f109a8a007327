/*
 * A single static Path instance, created once when the class loads.
 */
package app.synenor;

import android.graphics.Path;

public abstract class PathHolder {

    // Shared scratch path.
    public static final Path sharedPath = new Path();
}
