/*
 * Collects server file ids for the images selected in PhotoShareActivity. Once ids match the
 * number of uris, it either uploads the photos one by one or sends them together, depending on the
 * session's upload mode.
 */
package com.mobile.eris.activity;

import app.base2.SessionState;
import app.chat.image.FileIdCallback;
import app.util.CrashReporter;

public final class PhotoShareCallback implements PickerCallback, FileIdCallback {
    public final PhotoShareActivity activity;

    public PhotoShareCallback(final PhotoShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void openPicker() {
        PhotoShareActivity.populateThumbnails(this.activity);
    }

    @Override
    public void onFileIdReady(final Long value) {
        try {
            this.activity.photoIds.add(value);
            // Completion is detected by count: with three uris, the first two ids return here and
            // the third continues.
            if (this.activity.photoIds.size() != this.activity.imageUris.size()) {
                return;
            }
            if ("M".equals(SessionState.DEFAULT.account.getUploadMode())) {
                // Reset so uploadNextPhoto begins with the first image.
                this.activity.currentIndex = 0;
                PhotoShareActivity.uploadNextPhoto(this.activity);
                return;
            }
            this.activity.sendPhotos();
        }
        catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }
}
