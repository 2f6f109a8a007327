/*
 * Handles the colour dialog's two buttons. The positive one reports ColorPickerDialog.currentColor
 * to the dialog's listener; the negative one reads the listener and reports nothing.
 */
package color.picker;

import android.content.DialogInterface;

public final class ButtonClickListener implements DialogInterface.OnClickListener {
    // 0: negative button, any other value: positive button
    public final int mode;
    public final ColorPickerDialog picker;

    public ButtonClickListener(ColorPickerDialog colorPickerDialog, int i) {
        this.mode = i;
        this.picker = colorPickerDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                ColorPickListener listener = this.picker.listener;
                return;
            }
            default:
                // The colour is read at click time, so it reflects the last touch on the hue strip
                // or the square.
                this.picker.listener.onColorSelected(ColorPickerDialog.currentColor(this.picker));
                return;
        }
    }
}
