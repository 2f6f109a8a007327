package app.broadcast;

import android.view.View;

import app.util.CrashReporter;

/** Click handler for the {@link BroadcastListController} dialog buttons. */
public final class PrivateBroadcastClickListener implements View.OnClickListener {

    /** Selects the action performed by {@link #onClick}. */
    public final int mode;

    /** Parent controller whose dialog is dismissed after the action. */
    public final BroadcastListController dialog;

    /** Profile the action is for. */
    public final Long profileId;

    /**
     * @param dialog    parent controller
     * @param profileId profile being acted on
     * @param mode      selects the password dialog or the request
     */
    public PrivateBroadcastClickListener(BroadcastListController dialog, Long profileId, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.profileId = profileId;
    }

    @Override public void onClick(View v) {
        BroadcastListController dialog = this.dialog;
        Long profileId = this.profileId;
        // Mode 0 opens the password dialog; any other value sends the private request.
        switch (mode) {
            case 0: requestPassword(dialog, profileId); break;
            default: requestPrivateBroadcast(dialog, profileId); break;
        }
    }

    /** Opens the password dialog for the profile, then dismisses this dialog. */
    private static void requestPassword(BroadcastListController dialog, Long profileId) {
        try {
            BroadcastListController.showPrivatePasswordDialog(dialog, profileId);
            // Dismissed only after the password dialog was shown. If showing it throws, this
            // dialog stays open.
            dialog.dialog.dismiss();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    /** Sends the private broadcast request, records its status and dismisses the dialog. */
    private static void requestPrivateBroadcast(BroadcastListController dialog, Long profileId) {
        try {
            dialog.privateChecker.sendCommand(profileId, "", 414);
            // Status 2 is recorded only when sendCommand returned without throwing. It replaces
            // any earlier status for the profile.
            BroadcastMessageHandler.privateRequestStatuses.put(profileId, 2);
            dialog.dialog.dismiss();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }
}
