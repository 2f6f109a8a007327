/*
 * Confirms one of four dialog actions chosen by the action code. Target and item are stored as
 * Object and cast in each branch, so the code must be paired with matching types: 0 a
 * BroadcastListController and Participant, 1 a PeopleListPanel and ChatMessage2, 2 a
 * BroadcastPanel and ImageView, any other value a MatchesAdapter and MatchEntry. A wrong pairing
 * raises a ClassCastException that is only reported.
 */
package app.broadcast;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.mobile.android.eris.R;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.MatchEntry;
import com.mobile.eris.model.Participant;

import app.util.CrashReporter;

public final class DialogConfirmClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object item;
    public final Object target;

    public DialogConfirmClickListener(Object target, Object obj, int i) {
        this.action = i;
        this.target = target;
        this.item = obj;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                try {
                    ((BroadcastListController) this.target).startPlayback((Participant) this.item);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 1:
                try {
                    // The static flag is set before the dialog closes and the camera request is
                    // removed.
                    PeopleListPanel.switchPending = true;
                    dialog.dismiss();
                    ((PeopleListPanel) this.target).controller.removeCamRequest((ChatMessage2) this.item, true, true);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 2:
                {
                    BroadcastPanel panel = (BroadcastPanel) this.target;
                    try {
                        // Setting 406 moves the panel out of state 405, so a viewer's next tap on
                        // the camera icon in BroadcastActionClickListener offers the join options
                        // instead of this confirmation.
                        panel.cameraState = 406;
                        panel.activity.showSnackBar(R.string.broadcast_camera_cancel_msg);
                        ((ImageView) this.item).setImageDrawable(panel.activity.getDrawable(R.drawable.icon_add_camera));
                        // Sends the same 406 code for the current broadcast id with an empty
                        // payload.
                        panel.messageHandler.sendCommand(panel.messageHandler.broadcastView.broadcast.getId(), "", 406);
                        dialog.dismiss();
                        panel.updateAddCameraIcon(false);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            default:
                try {
                    dialog.dismiss();
                    MatchesAdapter.removeMatch((MatchesAdapter) this.target, (MatchEntry) this.item);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
        }
    }
}
