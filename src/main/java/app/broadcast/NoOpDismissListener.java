/*
 * Dismiss listener that stores an index, but onDismiss and its three private helpers have empty
 * bodies, so dismissing a dialog it is attached to does nothing here.
 */
package app.broadcast;

import android.content.DialogInterface;

public final class NoOpDismissListener implements DialogInterface.OnDismissListener {
    public final int index;

    public NoOpDismissListener(int i) {
        this.index = i;
    }

    private final void logDismiss(DialogInterface dialogInterface) {
    }

    private final void notifyClosed(DialogInterface dialogInterface) {
    }

    private final void resetState(DialogInterface dialogInterface) {
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        int index = this.index;
    }
}
