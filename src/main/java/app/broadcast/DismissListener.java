/*
 * Closes a dialog on any button; every case, default included, just calls dismiss, so the mode
 * only tells callers apart. Modes 13, 15, 17, 25 and 26 wrap the call and report a failure. The
 * other modes let an exception reach the caller.
 */
package app.broadcast;

import android.content.DialogInterface;

import app.util.AppGlobals.ErrorReporter;

public final class DismissListener implements DialogInterface.OnClickListener {
    /**
     * Set once at construction; it selects a case, but no case does more than dismiss.
     */
    public final int mode;

    /**
     * Any int is accepted, and values outside 0 to 28 fall to the default case. MatchesAdapter,
     * for one, passes 11 for its Later button.
     */
    public DismissListener(int i) {
        this.mode = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // There is no try here, so an exception from dismiss goes straight to the dialog's
                // click dispatch; the same holds for every unguarded mode.
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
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
                dialogInterface.dismiss();
                return;
            case 6:
                dialogInterface.dismiss();
                return;
            case 7:
                dialogInterface.dismiss();
                return;
            case 8:
                dialogInterface.dismiss();
                return;
            case 9:
                dialogInterface.dismiss();
                return;
            case 10:
                dialogInterface.dismiss();
                return;
            case 11:
                dialogInterface.dismiss();
                return;
            case 12:
                dialogInterface.dismiss();
                return;
            case 13:
                // Catches Exception only, so Errors propagate here and in 25 and 26, while modes
                // 15 and 17 catch Throwable and report them.
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception e10) {
                    ErrorReporter.instance.reportSafely(e10, true);
                    return;
                }
            case 14:
                dialogInterface.dismiss();
                return;
            case 15:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Throwable e102) {
                    ErrorReporter.instance.reportSafely(e102, true);
                    return;
                }
            case 16:
                dialogInterface.dismiss();
                return;
            case 17:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Throwable e103) {
                    ErrorReporter.instance.reportSafely(e103, true);
                    return;
                }
            case 18:
                dialogInterface.dismiss();
                return;
            case 19:
                dialogInterface.dismiss();
                return;
            case 20:
                dialogInterface.dismiss();
                return;
            case 21:
                dialogInterface.dismiss();
                return;
            case 22:
                dialogInterface.dismiss();
                return;
            case 23:
                dialogInterface.dismiss();
                return;
            case 24:
                dialogInterface.dismiss();
                return;
            case 25:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception e104) {
                    ErrorReporter.instance.reportSafely(e104, true);
                    return;
                }
            case 26:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception e105) {
                    ErrorReporter.instance.reportSafely(e105, true);
                    return;
                }
            case 27:
                dialogInterface.dismiss();
                return;
            case 28:
                dialogInterface.dismiss();
                return;
            // Reached by any mode above 28 or below 0, and it behaves like the numbered cases.
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
