/*
 * Routes clicks in the local photo dialog by mode, fixed at construction.
 */
package app.chat.image;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {

    public final LocalPhotoPicker picker;
    public final int mode;

    public DialogClickListener(LocalPhotoPicker picker, int mode) {
        this.mode = mode;
        this.picker = picker;
    }

    @Override
    public void onClick(View view) {
        LocalPhotoPicker picker = this.picker;
        switch (mode) {
            // Mode 0 is bound to the live-sharing note, and mode 1 to the photo note, which asks
            // with isFeedPost true. Any other mode acts as cancel.
            case 0:
                picker.requestPermissions(false);
                break;
            case 1:
                picker.requestPermissions(true);
                break;
            default:
                // Cancel before the dialog exists is a no-op.
                if (picker.dialog != null) {
                    picker.dialog.dismiss();
                }
                break;
        }
    }
}
