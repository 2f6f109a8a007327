/*
 * Mutable holder for an oval's bounding edges and its color.
 */
package drawing;

public final class OvalShape {
    public int top;
    public int bottom;
    public int left;
    public int right;
    public int color;
}
