package app.base2;

import android.content.DialogInterface;

/**
 * Click listener that just dismisses the dialog that triggered it. Used as the
 * negative-button handler in the coin dialogs.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {

	/**
	 * Only selects a switch branch. Every branch dismisses, so any value behaves the same.
	 */
	public final int action;

	public DismissDialogListener(int action) {
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss(); // "no"-style handler (negative)
                break;
            default:
                dialog.dismiss();
                break;
        }
	}
}
