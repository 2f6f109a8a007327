/*
 * Mutable holder for a drawn circle: center, radius and color.
 */
package drawing;

public final class CircleShape {
    public int x;
    public int y;
    public int radius;
    public int color;
}
