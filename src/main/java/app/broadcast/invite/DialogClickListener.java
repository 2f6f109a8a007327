/*
 * One listener class serves several buttons of an invitation dialog, and the action code fixed at
 * construction picks the branch. Codes 0 to 2 dismiss the dialog kept in the container's tag and
 * send a reply carrying that same code. Code 3 opens a reply dialog without dismissing anything.
 * Any other code dismisses the dialog and opens the invite panel. Every branch catches exceptions
 * and reports them, so a failed click does not propagate.
 */
package app.broadcast.invite;

import app.util.CrashReporter;

import app.broadcast.game.MultiCallbackListener;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Participant;

public final class DialogClickListener implements View.OnClickListener {

    public final BroadcastInvitations owner;
    /**
     * Its tag must hold the AlertDialog to dismiss; a tag of another type throws
     * ClassCastException, which the catch reports.
     */
    public final ViewGroup container;
    public final Participant model;
    /**
     * Picks the onClick branch: 0, 1, 2 and 3 have their own cases and every other value falls to
     * the default.
     */
    public final int action;
    public final Booking invitation;

    public DialogClickListener(BroadcastInvitations dialog, ViewGroup layout, Participant participant, Booking data, int actionId) {
        action = actionId;
        owner = dialog;
        container = layout;
        model = participant;
        invitation = data;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                try {
                    ((AlertDialog) container.getTag()).dismiss();
                    // The reply code equals the action code, so action 0 sends 0, action 1 sends
                    // 1, and so on; the fourth argument is null in all three cases.
                    BroadcastInvitations.sendReply(owner, model, invitation, null,0);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
            case 1:
                try {
                    ((AlertDialog) container.getTag()).dismiss();
                    BroadcastInvitations.sendReply(owner, model, invitation, null,1);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
            case 2:
                try {
                    ((AlertDialog) container.getTag()).dismiss();
                    BroadcastInvitations.sendReply(owner, model, invitation, null,2);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
            case 3:
                try {
                    // The dialog stays open here; the callback wraps this listener with code 16.
                    BroadcastInvitations.showReplyDialog(owner, new MultiCallbackListener(this, 16));
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
            default:
                try {
                    ((AlertDialog) container.getTag()).dismiss();
                    // The dialog is dismissed first, then the invite panel opens for the same
                    // participant and booking.
                    BroadcastInvitations.showInvitePanel(owner, model, invitation);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
        }
    }
}
