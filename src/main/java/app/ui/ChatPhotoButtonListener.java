package app.ui;

import android.view.View;

import app.util.CrashReporter;

/**
 * Buttons of the chat photo panel (ChatPhotoController). Kind 0, the add button: asks for the
 * camera and storage and then opens the photo picker. Kind 1, "no" in the adult-photo question:
 * the photo is not marked adult and the question closes.
 */
public final class ChatPhotoButtonListener implements View.OnClickListener {

    public final ChatPhotoController controller;
    public final int kind;

    public ChatPhotoButtonListener(ChatPhotoController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        try {
            if (kind == 0) {
                controller.requestStoragePermission();
            } else {
                controller.confirmAdult = false;
                if (controller.adultDialog != null) {
                    controller.adultDialog.dismiss();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
