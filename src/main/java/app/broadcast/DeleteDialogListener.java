/*
 * Handles the buttons of two member dialogs opened from a profile menu, reading the panel and the
 * user from the owning ProfileMenuItemListener. Mode 0 removes the member from the broadcast
 * session and announces it. Any other mode dismisses the dialog and sends the member's info with
 * "T".
 */
package app.broadcast;

import android.content.DialogInterface;

import app.util.AppGlobals.ErrorReporter;

import com.mobile.eris.model.Booking;

public final class DeleteDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ProfileMenuItemListener owner;

    public DeleteDialogListener(ProfileMenuItemListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                final BroadcastPanel broadcastPanel = this.owner.profilePage;
                try {
                    if (broadcastPanel.chatRoom == null) {
                        // The task is created on first use and kept on the panel, so later
                        // removals reuse it.
                        broadcastPanel.chatRoom = new ProfileListTask();
                    }
                    ProfileListTask task = broadcastPanel.chatRoom;
                    Long l = broadcastPanel.broadcast.getSession().getId();
                    Booking person = this.owner.user;
                    task.processMember(l, person.getBookingId(), "remove");
                    // Dismissing comes after processMember, so if that call throws, the dialog
                    // stays open and no command is sent.
                    dialogInterface.dismiss();
                    broadcastPanel.hideInfoLayout(true);
                    // The payload is bookingId, a bar, then the name; booking 42 gives "42|"
                    // followed by the name, sent as command 465 for the broadcast id.
                    broadcastPanel.requestManager.sendCommand(broadcastPanel.broadcast.getId(), person.getBookingId() + "|" + person.getName(), 465);
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                ProfileMenuItemListener profileMenuItemListener = this.owner;
                try {
                    dialogInterface.dismiss();
                    BroadcastPanel.sendMemberInfo(profileMenuItemListener.profilePage, profileMenuItemListener.user, "T");
                } catch (Exception e2) {
                    ErrorReporter.instance.reportSafely(e2, true);
                }
        }
    }
}
