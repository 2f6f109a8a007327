/*
 * Waits for the system download-complete broadcast for one download id, then reads that download's
 * row through the given query and reports either its local URI or a failure to an AsyncCallback.
 * After a matching broadcast it unregisters itself and stops and clears the Timer the owner keeps
 * in its helper field.
 */
package app.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import app.base2.AsyncCallback;

import java.util.Timer;

public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final CallbackTask owner;
    public final Long downloadId;
    public final DownloadManager downloadManager;
    public final DownloadManager.Query query;
    public final AsyncCallback callback;

    public DownloadCompleteReceiver(CallbackTask owner, Long downloadId, DownloadManager downloadManager, DownloadManager.Query query, AsyncCallback callback) {
        this.owner = owner;
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            long id = intent.getLongExtra("extra_download_id", -1L);
            // Broadcasts for other downloads return here, before the unregister block below, so
            // the receiver stays registered until its own download's broadcast arrives.
            if (!"android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction()) || id != this.downloadId) {
                return;
            }

            Cursor cursor = this.downloadManager.query(this.query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                AsyncCallback resultCallback = this.callback;
                // 8 is DownloadManager.STATUS_SUCCESSFUL; every other status goes to onFailed. An
                // empty cursor calls neither callback method.
                if (8 == status) {
                    resultCallback.onSuccesfull(cursor.getString(cursor.getColumnIndex("local_uri")));
                } else {
                    resultCallback.onFailed();
                }
            }
            cursor.close();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        try {
            context.unregisterReceiver(this);
            Timer timer = (Timer)this.owner.helper;
            if (timer != null) {
                timer.cancel();
                this.owner.helper = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
