/*
 * Dialog button handler: mode 0 calls requestCamera(false) on the broadcast panel, any other mode
 * calls requestCamera(true), and both then dismiss the dialog.
 */
package app.broadcast;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class MediaJoinClickListener implements View.OnClickListener {

    public final int mode;
    public final BroadcastPanel owner;
    public final AlertDialog dialog;

    public MediaJoinClickListener(BroadcastPanel owner, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                owner.requestCamera(false);
                // The dialog closes only after requestCamera returns; if that call throws, the
                // dialog stays open.
                dialog.dismiss();
                break;
            default:
                owner.requestCamera(true);
                dialog.dismiss();
                break;

        }
    }

}
