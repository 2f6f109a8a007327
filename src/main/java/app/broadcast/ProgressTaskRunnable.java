/*
 * Runs one of two BroadcastRecorder steps chosen by index, taking the recorder from the
 * DeferredTask's target field. Index 0 logs a step, opens the recorder dialog and sets its
 * progress bar to zero. Any other index logs a step, dismisses the dialog, stops and clears the
 * timer, calls setAllSlotsVisible(false) and starts a thread running UiTaskRunnable code 25.
 * Exceptions are reported, not thrown.
 */
package app.broadcast;

import app.call.UiTaskRunnable;
import app.story.DeferredTask;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.util.Timer;

public final class ProgressTaskRunnable implements Runnable {
    public final int index;
    public final DeferredTask timerTask;

    public ProgressTaskRunnable(DeferredTask deferredTask, int i) {
        this.index = i;
        this.timerTask = deferredTask;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.index) {
            case 0: {
                DeferredTask deferredTask = this.timerTask;
                try {
                    AppUtils.logStep(165);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                BroadcastRecorder broadcastRecorder = (BroadcastRecorder) deferredTask.target;
                try {
                    BroadcastRecorder.showRecorderDialog(broadcastRecorder);
                    broadcastRecorder.progressBar.setProgress(0);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            }
            default:
                try {
                    AppUtils.logStep(166);
                    BroadcastRecorder broadcastRecorder2 = (BroadcastRecorder) this.timerTask.target;
                    broadcastRecorder2.dialog.dismiss();
                    Timer timer = broadcastRecorder2.timer;
                    if (timer != null) {
                        timer.cancel();
                    }
                    // With the field cleared, a second run skips the null check above instead of
                    // cancelling the timer again.
                    broadcastRecorder2.timer = null;
                    // The players, muted while the clip was recorded (startCountdown), sound again.
                    broadcastRecorder2.activity.setAllSlotsVisible(false);
                    new Thread(new UiTaskRunnable(broadcastRecorder2, 25)).start();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
                return;
        }
    }
}
