package app.broadcast;

import android.view.View;

import app.util.CrashReporter;

/**
 * The private-room status dialog of the live list. Kind 0: the link password entry
 * (showPrivatePasswordDialog); kind 1: the viewer asks the host for access (414), and the dialog
 * closes.
 */
public final class PrivateRequestClickListener implements View.OnClickListener {
    public final BroadcastListController controller;
    public final Long broadcastId;
    public final int kind;

    public PrivateRequestClickListener(BroadcastListController controller, Long broadcastId, int kind) {
        this.controller = controller;
        this.broadcastId = broadcastId;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        try {
            if (controller.dialog != null) {
                controller.dialog.dismiss();
            }
            if (kind == 0) {
                BroadcastListController.showPrivatePasswordDialog(controller, broadcastId);
            } else if (controller.privateChecker != null) {
                controller.privateChecker.sendCommand(broadcastId, "", 414);
            }
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }
}
