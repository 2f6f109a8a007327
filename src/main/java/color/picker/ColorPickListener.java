/*
 * Callback that receives the chosen colour as one packed int.
 */
package color.picker;

public interface ColorPickListener {
    void onColorSelected(int i);
}
