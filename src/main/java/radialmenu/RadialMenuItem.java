/*
 * Plain holder for one menu button with its distance, angle and offsets.
 */
package radialmenu;

public final class RadialMenuItem {
    public SubActionButton button;
    public int distance, angle, offsetX, offsetY;
}
