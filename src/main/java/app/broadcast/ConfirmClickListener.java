/*
 * Handles a click by closing the dialog held as the dialog view's tag, then playing the
 * controller's current broadcast if there is one. Any exception on the way is reported rather than
 * thrown, so the click ends quietly.
 */
package app.broadcast;

import android.app.Dialog;
import android.view.View;

import com.mobile.eris.model.ChatMessage2;

import app.util.CrashReporter;

/**
 * Kind 2: "open" on the private-room approval dialog (415): the dialog closes and the approved
 * broadcast plays.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final BroadcastMessageHandler handler;
    public final View dialogView;
    public final BroadcastListController controller;
    public final ChatMessage2 message;
    public final int kind;

    public ConfirmClickListener(BroadcastMessageHandler handler, View dialogView, BroadcastListController controller, ChatMessage2 message, int kind) {
        this.handler = handler;
        this.dialogView = dialogView;
        this.controller = controller;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        try {
            // If the tag holds no Dialog, the dismiss is skipped and playback still goes ahead.
            if (dialogView.getTag() instanceof Dialog) {
                ((Dialog) dialogView.getTag()).dismiss();
            }
            // With no current broadcast, the click only closes the dialog.
            if (controller.currentBroadcast != null) {
                controller.startPlayback(controller.currentBroadcast);
            }
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }
}
