package app.ui;

import android.content.DialogInterface;

/**
 * The button of a dialog that only informs, such as LowMemoryDialog's (mode 2): it closes the
 * dialog.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public DialogButtonListener(Object owner, int mode) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
