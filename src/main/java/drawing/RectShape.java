/*
 * Mutable holder for a rectangle's four edges and its color.
 */
package drawing;

public final class RectShape {
    public int top;
    public int bottom;
    public int left;
    public int right;
    public int color;
}
