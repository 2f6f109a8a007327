/*
 * Collects file ids for photos picked in the chat photo flow and starts loading once one id per
 * selected photo has arrived. It also opens the photo picker from the top activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.chat.image.FileIdCallback;
import app.util.CrashReporter;
import com.mobile.eris.activity.PickerCallback;

public final class MediaSelectionCallback implements FileIdCallback, PickerCallback {
    public final ChatPhotoController owner;

    public MediaSelectionCallback(ChatPhotoController controller) {
        this.owner = controller;
    }

    @Override
    public void onFileIdReady(Long fileId) {
        ChatPhotoController controller = this.owner;
        // Ids are gathered only when the account's gender is "M"; otherwise the call does nothing.
        // With a selectedCount of 3, the third id triggers loadNextPending. A fourth id makes the
        // size 4, which fails the equality check and does not trigger it again.
        if ("M".equals(SessionState.DEFAULT.account.getGender())) {
            try {
                controller.pendingFileIds.add(fileId);
                if (controller.pendingFileIds.size() == controller.gridHelper.selectedCount) {
                    ChatPhotoController.loadNextPending(controller);
                    return;
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }

    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void openPicker() {
        try {
            Activity activity = ActivityStack.getTopActivity();
            Intent intent = this.owner.gridHelper.buildPhotoIntent(true, false, false, false);
            // The picker's result comes back to the top activity's onActivityResult with request
            // code 3.
            activity.startActivityForResult(intent, 3);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }
}
