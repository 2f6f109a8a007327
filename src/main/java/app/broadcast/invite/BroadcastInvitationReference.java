package app.broadcast.invite;

import android.app.Dialog;
import android.view.View;

import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Participant;

import app.util.CrashReporter;

/**
 * The invited viewer's answers on the invitation panel. Kinds 0, 1 and 2 send the fixed replies
 * (coming soon, later, no) as reply ids; kind 3 asks for an own reply text; kind 4 joins the live
 * now. The panel closes after an answer.
 */
public final class BroadcastInvitationReference implements View.OnClickListener {
    public final BroadcastInvitations invitations;
    public final View invitationView;
    public final Participant stream;
    public final Booking invitingProfile;
    public final int kind;

    public BroadcastInvitationReference(BroadcastInvitations invitations, View invitationView, Participant stream, Booking invitingProfile, int kind) {
        this.invitations = invitations;
        this.invitationView = invitationView;
        this.stream = stream;
        this.invitingProfile = invitingProfile;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        try {
            if (kind == 4) {
                if (invitations.panel != null) {
                    invitations.panel.openBroadcast(stream, false);
                }
            } else if (kind == 3) {
                BroadcastInvitations.showReplyDialog(invitations, null);
                return;
            } else {
                BroadcastInvitations.sendReply(invitations, stream, invitingProfile, null, kind);
            }
            if (invitations.dialog != null && invitations.dialog.isShowing()) {
                invitations.dialog.dismiss();
            }
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }
}
