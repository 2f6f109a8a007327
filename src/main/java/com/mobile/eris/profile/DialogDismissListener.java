/*
 * Closes whichever dialog it is attached to when a button is pressed; mode only decides between
 * cancel and dismiss and whether a failure is logged. Modes 11 and 13 call cancel, which on an
 * Android dialog also runs its cancel listener before dismissing. Modes 1, 5 and 8 dismiss inside
 * a try that logs any exception, and every other value, including unknown ones, dismisses without
 * a guard.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;

import app.util.AppGlobals.ErrorLogger;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

    /**
     * Fixed at construction. Values 0 to 14 each have their own case, and any other value takes
     * the default dismiss.
     */
    public final int mode;

    public DialogDismissListener(int i) {
        mode = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        switch (mode) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception th) {
                    ErrorLogger.instance.logError(th, true);
                    return;
                }
            case 2:
                dialogInterface.dismiss();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            case 4:
                dialogInterface.dismiss();
                return;
            case 5:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception th2) {
                    ErrorLogger.instance.logError(th2, true);
                    return;
                }
            case 6:
                dialogInterface.dismiss();
                return;
            case 7:
                dialogInterface.dismiss();
                return;
            case 8:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception th3) {
                    ErrorLogger.instance.logError(th3, true);
                    return;
                }
            case 9:
                dialogInterface.dismiss();
                return;
            case 10:
                dialogInterface.dismiss();
                return;
            case 11:
                // Uses cancel rather than dismiss, so a cancel listener on the dialog is notified.
                dialogInterface.cancel();
                return;
            case 12:
                dialogInterface.dismiss();
                return;
            case 13:
                dialogInterface.cancel();
                return;
            case 14:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
        }
    }
}
