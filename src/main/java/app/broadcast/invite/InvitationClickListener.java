/*
 * Click listener for one invitation entry, whose type is fixed at construction. Type 0 opens the
 * invitation settings dialog for the booking, creating that dialog on the controller the first
 * time; every other type opens the profile for the booking.
 */
package app.broadcast.invite;

import app.util.CrashReporter;

import android.view.View;

import com.mobile.eris.model.Booking;

public final class InvitationClickListener implements View.OnClickListener {

    public final BroadcastInvitations host;
    public final Booking parsed;
    public final int type;

    public InvitationClickListener(BroadcastInvitations obj, Booking invitation, int id) {
        type = id;
        host = obj;
        parsed = invitation;
    }

    @Override
    public final void onClick(View v) {
        switch(type) {
            case 0:
                try {
                    ContactListController controller = host.host;
                    // Cached on the controller, so all listeners sharing one controller reuse a
                    // single settings dialog object.
                    if(controller.invitationSettingDialog == null) {
                        InvitationSettingDialog dialog = new InvitationSettingDialog();
                        dialog.controller = controller;
                        controller.invitationSettingDialog = dialog;
                    }
                    controller.invitationSettingDialog.showInvitationSettings(parsed);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
            case 1:
                // Types 1 and default both open the profile; unlike type 0, no exception is caught
                // here.
                host.openProfile(parsed);
                break;
            default:
                host.openProfile(parsed);
                break;
        }
    }
}
