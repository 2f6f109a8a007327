/*
 * Handles taps on the announcement controls of a BroadcastGameOverlay, with the action code fixed
 * at construction choosing the behaviour. Code 0 asks for confirmation before a removal. Codes 1
 * and any unknown value open the announcement editor. Code 2 sends an enable command carrying the
 * built announcement, and code 3 sends a disable command. After a send, the overlay's
 * overlaysReady flag records the new state and the broadcast popup is dismissed. Each branch
 * catches and reports its own exception, so a failed tap never reaches the view.
 */
package app.broadcast;

import android.view.View;

import com.mobile.android.eris.R;

import app.dialogs.DialogManager;
import app.ui.CallbackDispatcher;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class AnnouncementClickListener implements View.OnClickListener {
    public final BroadcastGameOverlay owner;
    /**
     * Picks the branch in onClick; any value other than 0 to 3 behaves like 1.
     */
    public final int action;

    public AnnouncementClickListener(BroadcastGameOverlay owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                try {
                    // The confirm dialog only receives a CallbackDispatcher built from this
                    // listener and code 9; nothing is removed in this method itself.
                    DialogManager.showConfirmDialog(null, AppUtils.getString(R.string.media_edit_remove_confirm), new CallbackDispatcher(this, 9));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 1:
                try {
                    BroadcastGameOverlay.showAnnouncementEditor(owner);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 2:
                try {

                    // The casts need cachedData to be a BroadcastAnnouncement, timer to be an
                    // ContactEntry, and the announcement's extra to be a BroadcastPanel. Any
                    // mismatch is reported and nothing is sent.
                    BroadcastAnnouncement announcement = (BroadcastAnnouncement) owner.cachedData;
                    ContactEntry data = (ContactEntry) owner.timer;
                    BroadcastMessageHandler handler1 = ((BroadcastPanel) announcement.extra).messageHandler;
                    // The command text is an enable action element followed by an an_data element
                    // wrapping the announcement built from the overlay's ContactEntry.
                    String announcCmd = "<an_action>enable</an_action>" +
                            "<an_data>" + BroadcastAnnouncement.buildAnnouncement(data) + "</an_data>";
                    handler1.sendCommand(handler1.broadcastView.broadcast.getId(), announcCmd, 455);

                    // The flag and the dismissal come after sendCommand, so a send that throws
                    // leaves both unchanged.
                    owner.overlaysReady = true;
                    owner.activity.broadcastController.dismissPopup(true);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 3:
                try {

                    // Unlike code 2, disabling never touches timer, so it works even when timer
                    // holds no ContactEntry.
                    BroadcastAnnouncement announcement = (BroadcastAnnouncement) owner.cachedData;

                    BroadcastMessageHandler handler2 = ((BroadcastPanel) announcement.extra).messageHandler;

                    // No data element is sent with a disable, only the action.
                    handler2.sendCommand(handler2.broadcastView.broadcast.getId(), "<an_action>disable</an_action>", 455);
                    owner.overlaysReady = false;
                    owner.activity.broadcastController.dismissPopup(true);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                try {
                    BroadcastGameOverlay.showAnnouncementEditor(owner);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }

}
