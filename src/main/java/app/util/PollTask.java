/*
 * A TimerTask whose kind field picks one of four periodic jobs. Kind 0 reports a download's
 * progress percent to a callback, and kind 1 checks connectivity for a ReconnectHandler. Kind 2
 * closes an AlertDialog once a BroadcastPanel popup has been up long enough, and any other kind
 * passes the task to a UiTaskRunnable on a MediaCallActivity's UI thread. The untyped target,
 * manager and extra fields hold different objects for each kind and every branch casts them, so a
 * task must be built with the objects its kind expects. The first three branches report their own
 * exceptions rather than letting them leave run().
 */
package app.util;

import app.base2.AsyncCallback;
import app.broadcast.BroadcastPanel;
import app.call2.ReconnectHandler;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.activity.UiTaskRunnable;

import java.util.Timer;
import java.util.TimerTask;

public final class PollTask extends TimerTask {
    public final int kind;
    public final Object target;
    public final Object manager;
    public final Object extra;

    /**
     * General constructor: extra is typed KeyEvent.Callback, which both an Activity and a Dialog
     * implement, so it can carry the BaseActivity for kind 1 or the AlertDialog for kind 2.
     */
    public PollTask(int kind, KeyEvent.Callback extra, Object target, Object manager) {
        this.kind = kind;
        this.target = target;
        this.manager = manager;
        this.extra = extra;
    }

    /**
     * Always kind 0: manager is the DownloadManager, extra the query, and target the progress
     * callback.
     */
    public PollTask(DownloadManager downloadManager, DownloadManager.Query query, AsyncCallback callback) {
        this.kind = 0;
        this.manager = downloadManager;
        this.extra = query;
        this.target = callback;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                Cursor cursor = null;
                try {
                    cursor = ((DownloadManager)this.manager).query((DownloadManager.Query)this.extra);
                    cursor.moveToFirst();
                    // Multiplying by 100 before the long division keeps precision. For example,
                    // 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25. A
                    // total_size of 0 throws ArithmeticException, which the catch reports without
                    // calling back.
                    int percent = (int)(100L * cursor.getLong(cursor.getColumnIndex("bytes_so_far")) / cursor.getLong(cursor.getColumnIndex("total_size")));
                    Object[] result = new Object[]{percent};
                    ((AsyncCallback)this.target).onSuccesfull(result);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                return;
            case 1:
                ConnectivityManager connectivityManager = (ConnectivityManager) this.manager;
                NetworkInfo info;
                try {
                    info = connectivityManager.getActiveNetworkInfo();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                ReconnectHandler handler = (ReconnectHandler) this.target;

                try {
                    // Once a network is connected, the handler's retry timer is cancelled and
                    // nulled and its attempt count reset before scheduleRetry is called with 2000.
                    if (info != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
                        handler.retryTimer.cancel();
                        handler.retryTimer = null;
                        handler.attempts = 0;
                        handler.scheduleRetry(2000);
                    } else {
                        // The toast appears on every second failed check: attempts 1 and 3 stay
                        // silent, while 2 and 4 show it.
                        if (++handler.attempts % 2 == 0) {
                            ((BaseActivity) this.extra).showToast(AppUtils.getString(R.string.live_no_network_connectivity));
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 2:
                BroadcastPanel panel = (BroadcastPanel)this.target;

                try {
                    if (panel.popupShownAt == null) {
                        return;
                    }

                    // Example: a popup shown at 10,000 ms is closed by the first run after 11,500
                    // ms. The Timer is cancelled before dismissing, so later runs stop even when
                    // the dismiss is skipped or throws.
                    if (DateUtils.currentTimeMillis() - panel.popupShownAt > 1500L) {
                        ((Timer)this.manager).cancel();
                        AlertDialog dialog = (AlertDialog)this.extra;

                        try {
                            // The dialog is dismissed only while its activity is neither finishing
                            // nor destroyed.
                            if (!panel.activity.isFinishing() && !panel.activity.destroyed) {
                                dialog.dismiss();
                                return;
                            }

                            return;
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                            return;
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }

                return;
            default:
                // A TimerTask runs on the Timer's own thread, so this kind wraps itself in a
                // UiTaskRunnable and runs it through runOnUiThread.
                UiTaskRunnable r = new UiTaskRunnable(this, 8);
                ((MediaCallActivity) this.target).runOnUiThread(r);
        }
    }
}
