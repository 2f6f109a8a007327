/*
 * Handles cancellation of a system download by removing the download with the id given at
 * construction from the DownloadManager. Mode 0 expects an ExternalSharingActivity host and always
 * closes it afterwards. Any other mode also stops the Timer kept in the shared CallbackTask's
 * helper field and clears that field.
 */
package com.mobile.eris.activity;

import android.app.DownloadManager;
import android.content.Context;

import java.util.Timer;

import app.base2.CancelListener;
import app.util.CallbackTask;
import app.util.CrashReporter;

public final class DownloadCompleteListener implements CancelListener {

    public final int mode;
    public final BaseActivity host;
    public final long downloadId;

    public DownloadCompleteListener(BaseActivity context, long id, int controller) {
        this.mode = controller;
        this.host = context;
        this.downloadId = id;
    }

    @Override
    public void onCancel(long id) {
        switch (mode) {
            case 0: {
                ExternalSharingActivity activity = (ExternalSharingActivity) host;
                try {
                    DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.remove(downloadId);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                } finally {
                    try {
                        activity.finish();
                    } catch (Exception e) {

                    }
                }
                break;
            }
            default: {
                CallbackTask task = CallbackTask.getInstance();
                try {
                    DownloadManager dm = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.remove(downloadId);
                    // The helper must be a Timer or null; any other type throws here, and the
                    // error is caught and reported below.
                    Timer timer = (Timer) task.helper;
                    if (timer != null) {
                        timer.cancel();
                        // Clearing the helper means a later cancel skips the Timer, since it has
                        // already been stopped.
                        task.helper = null;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
            }
        }
    }
}
