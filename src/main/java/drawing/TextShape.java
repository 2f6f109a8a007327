/*
 * Mutable holder for placed text: string, size, anchor, color, measured box.
 */
package drawing;

public final class TextShape {
    public String text;
    public int textSize;
    public int x;
    public int y;
    public int color;
    public int width;
    public int height;
}
