/*
 * Runnable that MainTimerTask posts to the UI thread. It logs an event and asks
 * NotificationCounter for fresh counts, but only when a top activity exists and is not paused.
 */
package app.base2;

import com.mobile.eris.activity.BaseActivity;

import app.dialogs.NotificationCounter;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class PeriodicRefreshRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            AppUtils.logEvent(238);
            BaseActivity topActivity = ActivityStack.getTopActivity();
            if (topActivity != null && !topActivity.isPaused()) {
                NotificationCounter.INSTANCE.requestCounts(false);
            }
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportSafely(e, true);
        }
    }
}
