/*
 * Edit text used for overlay text items; its selection override only calls the base class, so
 * selection handling is unchanged.
 */
package app.drawing;

import android.content.Context;

import androidx.appcompat.widget.AppCompatEditText;

public final class OverlayEditText extends AppCompatEditText {

    public OverlayEditText(Context context) {
        super(context);
    }

    @Override
    public final void onSelectionChanged(int selectionStart, int selectionEnd) {
        super.onSelectionChanged(selectionStart, selectionEnd);
    }
}
