/*
 * Handles clicks in the chat photo dialogs. Mode 0 asks the controller for storage permission, and
 * any other mode dismisses adultDialog; failures are reported.
 */
package app.ui;

import android.view.View;

import app.util.CrashReporter;

public final class PhotoDialogClickListener implements View.OnClickListener {
    /**
     * 0 requests permission, and any other value dismisses. Mode 0 catches Throwable, while the
     * other branch catches only Exception.
     */
    public final int mode;
    public final ChatPhotoController owner;

    public PhotoDialogClickListener(ChatPhotoController controller, int mode) {
        this.mode = mode;
        this.owner = controller;
    }

    @Override
    public final void onClick(View view) {
        switch(this.mode) {
            case 0:
                try {
                    this.owner.requestStoragePermission();
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                try {
                    this.owner.adultDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }

    }
}
