/*
 * Receives async results for three unrelated flows picked by mode, and context and data hold
 * different objects in each mode. Mode 0 treats data as the requested permission names and opens
 * the matching system settings screen. Mode 1 treats context as an ExternalSharingActivity and
 * data as its progress dialog, and routes a shared file to image or video handling. Any other
 * mode, including 2 from the view constructor, removes a layout from its parent. Only mode 1
 * reacts to onFailed.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.AsyncCallback;
import app.base2.TaskProgressDialog;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

import java.net.URLConnection;

public final class PermissionResultCallback implements AsyncCallback {

    public final int mode;

    public final KeyEvent.Callback context;

    public final Object data;

    public PermissionResultCallback(BaseActivity context, Object data, int mode) {
        this.mode = mode;
        this.context = context;
        this.data = data;
    }

    /**
     * In this constructor, context holds the RelativeLayout to remove and data holds the ViewGroup
     * it is removed from.
     */
    public PermissionResultCallback(ViewGroup root, RelativeLayout data) {
        this.mode = 2;
        this.context = data;
        this.data = root;
    }

    @Override
    public final void onSuccesfull(final Object... data) {

        switch (this.mode) {
            default: {

                try {
                    final RelativeLayout relativeLayout = (RelativeLayout) this.context;
                    final ViewGroup root = (ViewGroup) this.data;
                    root.removeView(relativeLayout);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, false);
                }
                break;
            }
            case 1: {

                final ExternalSharingActivity activity = (ExternalSharingActivity) this.context;
                try {
                    // Here data[0] is the first callback argument, a URI string, because the
                    // parameter shadows the data field.
                    final String filePath = AppUtils.getFilePath(activity, Uri.parse((String) data[0]));
                    activity.mediaUris.clear();
                    activity.mediaUris.add(Uri.parse(filePath));
                    // The MIME type is guessed from the file name's extension only. A null guess,
                    // or a type that is neither image nor video, shows the failure toast and
                    // closes the activity.
                    final String mimeType = URLConnection.guessContentTypeFromName(filePath);
                    if (mimeType == null) {
                        activity.showToast(AppUtils.getString(R.string.media_task_progress_failed));
                        activity.finish();
                    } else if (mimeType.startsWith("image")) {
                        activity.shareToContacts();
                    } else if (mimeType.startsWith("video")) {
                        activity.handleSharedVideo();
                    } else {
                        activity.showToast(AppUtils.getString(R.string.media_task_progress_failed));
                        activity.finish();
                    }
                    ((TaskProgressDialog) this.data).complete();
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                    // On any exception, the same arguments go to onFailed, which fails the
                    // progress dialog.
                    onFailed(data);
                }
                break;
            }
            case 0: {

                final Intent intent;
                final boolean postNotifications;

                try {
                    intent = new Intent();
                    final String[] permissions = (String[]) this.data;
                    // Only the first permission decides which screen opens. An empty array throws,
                    // which is reported, and nothing is started.
                    postNotifications = "android.permission.POST_NOTIFICATIONS".equals(permissions[0]);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                    break;
                }

                final BaseActivity activity = (BaseActivity) this.context;
                try {

                    // The notification permission opens the app's notification settings, with the
                    // package passed as an extra. Any other permission opens the app details page,
                    // addressed by a package: URI.
                    if (postNotifications) {
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                    } else {
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    }
                    activity.startActivity(intent);
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
        }
    }

    @Override
    public final void onFailed(final Object... data) {

        switch (this.mode) {
            default: {

                break;
            }
            case 1: {

                try {
                    ((TaskProgressDialog) this.data).fail();
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
        }
    }
}
