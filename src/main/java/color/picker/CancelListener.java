/*
 * Handles cancelling the colour dialog, for example by pressing back, without reporting any colour
 * to the listener.
 */
package color.picker;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final ColorPickerDialog picker;

    public CancelListener(ColorPickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        ColorPickListener listener = this.picker.listener;
    }
}
