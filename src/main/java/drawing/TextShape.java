package drawing;

import app.security.SecurityUtilsKt;

/**
 * Text placed from its left and bottom; width and height give the box used for hit-testing.
 */
public final class TextShape extends SecurityUtilsKt {
    public String text;
    public int fontSize;
    public int left;
    public int bottom;
    public int color;
    public int width;
    public int height;
}
