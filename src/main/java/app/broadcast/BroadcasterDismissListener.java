/*
 * Handles the dismissal of a broadcaster dialog: it dismisses the dialog and, when built with
 * restartAfterDismiss set, calls the owner's applyCameraFilter on the given BroadcasterService
 * with false. Exceptions are reported instead of thrown.
 */
package app.broadcast;

import android.content.DialogInterface;

import com.mobile.eris.broadcast.BroadcasterService;

import app.util.CrashReporter;

public final class BroadcasterDismissListener implements DialogInterface.OnDismissListener {
    public final BroadcastPanel owner;
    public final BroadcasterService service;
    public final boolean restartAfterDismiss;

    public BroadcasterDismissListener(BroadcastPanel owner, boolean restartAfterDismiss, BroadcasterService service) {
        this.owner = owner;
        this.restartAfterDismiss = restartAfterDismiss;
        this.service = service;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Without the flag, closing the dialog leaves the camera untouched.
            if (this.restartAfterDismiss) {
                this.owner.applyCameraFilter(this.service, false);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
