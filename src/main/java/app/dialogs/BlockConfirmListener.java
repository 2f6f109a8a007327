/*
 * Handles the Yes button of the block confirmation that DialogManager.showBlockConfirm builds. On
 * a tap it notifies the optional callback, asks ProfileActions to send the block request for the
 * stored profile and target ids with the flag set to true, and then dismisses the manager's
 * blockDialog. Any exception is reported through CrashReporter and does not leave the click.
 */
package app.dialogs;

import app.chat.request.ActionCallback;
import app.broadcast.EffectsHelper;
import app.util.CrashReporter;

import com.mobile.eris.profile.ProfileActions;

import android.content.DialogInterface;

public final class BlockConfirmListener implements DialogInterface.OnClickListener {

    public final DialogManager dialogManager;
    public final EffectsHelper payload;
    public final ActionCallback callback;
    public final Long targetId;
    public final Long profileId;

    public BlockConfirmListener(DialogManager dialogManager, ActionCallback callback,
                                Long profileId, Long targetId, EffectsHelper payload) {
        this.dialogManager = dialogManager;
        this.callback = callback;
        this.profileId = profileId;
        this.targetId = targetId;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            if (callback != null) {
                // The callback runs before the request, so an exception thrown here skips both the
                // request and the dismissal.
                callback.onComplete();
            }
            ProfileActions actions = ProfileActions.instance;
            actions.sendBlockRequest(profileId, targetId, true, payload);
            dialogManager.blockDialog.dismiss();
        } catch (Exception e) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(e, true);
        }
    }
}
