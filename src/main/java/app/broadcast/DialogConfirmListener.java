/*
 * Confirms a broadcast dialog. Modes 0 and 1 close it, tidy the panel's sharing UI and audio, then
 * apply the face mask (0) or filters (1). Any other mode treats owner as the live broadcast
 * activity and either finishes it or leaves the stream. The video flag gates the sharing UI step
 * and, in the default mode, picks finishing over leaving.
 */
package app.broadcast;

import android.content.DialogInterface;

import app.util.AppGlobals.ErrorReporter;
import app.base2.SessionState;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    public final boolean video;

    public DialogConfirmListener(int i, Object obj, boolean z) {
        this.mode = i;
        this.owner = obj;
        this.video = z;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                final BroadcastPanel panel = (BroadcastPanel)owner;
                try {
                    dialogInterface.dismiss();
                    // The sharing UI is dismissed only when no live source is active and the video
                    // flag is set. Audio is re-enabled only while the broadcast is streaming, and
                    // both steps run before the effect is applied.
                    if (!panel.activity.isLiveSourceActive() && this.video) {
                        panel.getFaceMaskSettings().dismissSharingUi();
                    }
                    if (panel.broadcast.isStreaming()) {
                        panel.setAudioEnabled(true);
                    }
                    panel.applyFacemask();
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }
                return;
            case 1:
                final BroadcastPanel panel2 = (BroadcastPanel)owner;
                try {
                    dialogInterface.dismiss();
                    if (!panel2.activity.isLiveSourceActive() && this.video) {
                        panel2.getFaceMaskSettings().dismissSharingUi();
                    }
                    if (panel2.broadcast.isStreaming()) {
                        panel2.setAudioEnabled(true);
                    }
                    panel2.applyFilters();
                } catch (Exception e2) {
                    ErrorReporter.instance.reportSafely(e2, true);
                }
                return;
            default:
                // In this branch owner must be a LiveVideoBroadcastActivity, not a panel.
                final LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity)owner;
                final boolean b = video;
                try {
                    if (b) {
                        activity.finish();
                    } else {
                        // Leaves with the signed-in account's id; the dialog is dismissed only if
                        // this call or finish returns normally.
                        activity.broadcastController.joinerManager.leaveStream(SessionState.instance.account.getId(), true);
                    }
                    dialogInterface.dismiss();
                } catch (Exception e3) {
                    ErrorReporter.instance.reportSafely(e3, true);
                }
                return;
        }
    }
}
