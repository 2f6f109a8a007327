/*
 * Handles PhotoShareActivity clicks by action. Action 0 uploads every selected image uri through
 * the shared FileUploader, with a PhotoShareCallback collecting the returned ids. Action 1
 * finishes the activity. Any other value removes the uri tagged on the main photo view from the
 * selection and rebuilds the thumbnails.
 */
package com.mobile.eris.activity;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.chat.image.FileUploader;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class PhotoShareClickListener implements View.OnClickListener {
    /**
     * Fixed at construction; 0 and 1 have their own branches and every other value takes the
     * removal branch.
     */
    public final int action;
    public final PhotoShareActivity activity;

    public PhotoShareClickListener(final PhotoShareActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case 0: {
                final FileUploader defaultInstance = FileUploader.instance;
                final PhotoShareActivity shareActivity = this.activity;
                final ArrayList<Uri> imageUris = shareActivity.imageUris;
                final PhotoShareCallback fileIdCallback = new PhotoShareCallback(shareActivity);
                try {
                    // FileUploader.instance is shared, so these settings replace whatever
                    // an earlier user set. They are assigned before upload() starts.
                    defaultInstance.idListener = fileIdCallback;
                    defaultInstance.uploadTarget = "fileSendUploaderForMsg";
                    defaultInstance.isMessage = true;
                    // The uris are joined into one string, each followed by "|", so uris a and b
                    // give "a|b|"; an empty selection gives an empty string.
                    final StringBuilder sb = new StringBuilder();
                    final Iterator<Uri> iterator = imageUris.iterator();
                    while (iterator.hasNext()) {
                        sb.append(iterator.next().toString() + "|");
                    }
                    defaultInstance.uploadFiles(sb.toString());
                }
                catch (Exception ex) {
                    CrashReporter.instance.report(ex, true);
                }
                return;
            }
            case 1: {
                this.activity.finish();
                return;
            }
            default: {
                final PhotoShareActivity shareActivity = this.activity;
                try {
                    final ImageView imageView = (ImageView)shareActivity.findViewById(R.id.share_main_photo);
                    // Only a Uri tag is acted on; a missing tag or one of another type makes the
                    // click do nothing.
                    if (imageView.getTag() != null && imageView.getTag() instanceof Uri) {
                        final Uri uri = (Uri)imageView.getTag();
                        // ArrayList.remove(Object) drops only the first equal entry, so a uri
                        // selected twice keeps one copy.
                        shareActivity.imageUris.remove(uri);
                        PhotoShareActivity.populateThumbnails(shareActivity);
                    }
                }
                catch (Exception ex2) {
                    CrashReporter.instance.report(ex2, true);
                }
                return;
            }
        }
    }
}
