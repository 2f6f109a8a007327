package app.base2;

import com.mobile.eris.activity.MainActivity;

import app.util.CallbackTask;
import app.util.CrashReporter;

import java.util.TimerTask;

/**
 * Runs on the Timer's background thread, so UI work has to be posted to the activity.
 */
public final class MainTimerTask extends TimerTask {
    public static final int ACTION_RENDER_EPHEMERAL_MARK = 0;
    public final int action;

    public MainTimerTask(int action) {
        super();
        this.action = action;
    }

    @Override
    public final void run() {
        switch(action) {
            default:
                // Any other action schedules a refresh on the UI thread
                try {
                    // The payload is null when no MainActivity is held; then nothing is scheduled.
                    MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                    if (mainActivity != null) {
                        mainActivity.runOnUiThread(new PeriodicRefreshRunnable());
                    }
                } catch (Throwable e) {
                    CrashReporter.INSTANCE.reportSafely(e, true);
                }
                break;
            case ACTION_RENDER_EPHEMERAL_MARK:
                try {
                    MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                    // Resends the socket's unanswered messages on the timer thread, not the UI
                    // thread; a null payload throws and is caught below.
                    mainActivity.getWebSocket().pendingRequests.retryPending();
                } catch (Throwable e) {
                    CrashReporter.INSTANCE.reportSafely(e, false);
                }
                break;
        }
    }
}
