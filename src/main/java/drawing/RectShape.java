package drawing;

import app.security.SecurityUtilsKt;

/**
 * Rectangle in touch-event coordinates; selection excludes points exactly on its edges.
 */
public final class RectShape extends SecurityUtilsKt {
    public int top;
    public int bottom;
    public int left;
    public int right;
    public int color;
}
