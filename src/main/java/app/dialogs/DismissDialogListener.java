/*
 * Handles the negative button of DialogManager's dialogs. The type selects which stored dialog to
 * dismiss: 0 and 1 dismiss updateDialog, 2 dismisses profilePhotoDialog, 3 dismisses blockDialog,
 * and any other value (4 in showBroadcastWarning) dismisses warningDialog. It dismisses the
 * manager's field rather than the clicked dialog, so that field must still point at the dialog on
 * screen.
 */
package app.dialogs;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public final DialogManager dialogManager;
    public final int type;

    public DismissDialogListener(DialogManager dialogManager, int type) {
        this.type = type;
        this.dialogManager = dialogManager;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (type) {
            case 0: {
                dialogManager.updateDialog.dismiss();
                break;
            }
            case 1: {
                dialogManager.updateDialog.dismiss();
                break;
            }
            case 2: {
                dialogManager.profilePhotoDialog.dismiss();
                break;
            }
            case 3: {
                dialogManager.blockDialog.dismiss();
                break;
            }
            default: {
                dialogManager.warningDialog.dismiss();
            }
        }
    }
}
