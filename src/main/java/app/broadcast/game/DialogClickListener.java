/*
 * Routes a dialog button click to its owner by the stored action code: 0 closes the confirm
 * dialog, 1 opens the options dialog, and any other code closes the options dialog.
 */
package app.broadcast.game;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final BroadcastJBlockOptions owner;

    public DialogClickListener(BroadcastJBlockOptions owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                owner.confirmDialog.dismiss();
                return;
            case 1:
                owner.showOptionsDialog();
                return;
            default:
                owner.optionsDialog.dismiss();
        }
    }
}
