/*
 * Loops while elapsedMs stays at or below totalMs and the owner is running. Each pass posts a
 * UiTaskRunnable to the activity's UI thread, then sleeps 20 ms. When the loop ends it clears the
 * running flag.
 */
package app.telbelor.edit;

import app.call.UiTaskRunnable;
import app.util.CrashReporter;

public final class ProgressTicker implements Runnable {
    public final ActionRunner owner;
    public final int totalMs;
    /**
     * Not advanced by this loop; the loop ends only when other code raises it past totalMs or
     * clears the owner's running flag.
     */
    public long elapsedMs;

    public ProgressTicker(ActionRunner playbackTask, int total) {
        this.owner = playbackTask;
        this.totalMs = total;
        this.elapsedMs = 0L;
    }

    @Override
    public void run() {
        ActionRunner playbackTask = this.owner;
        try {
            // Because running is set first, a stop requested before run starts is overwritten.
            playbackTask.running = true;
            // posts a UI update every 20 ms until the total is reached or the runner stops
            while (true) {
                long elapsed = this.elapsedMs;
                int total = this.totalMs;
                if (elapsed <= total && playbackTask.running) {
                    playbackTask.activity.runOnUiThread(new UiTaskRunnable(this, 19));
                    try {
                        Thread.sleep(20L);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, false);
                    }
                } else {
                    playbackTask.running = false;
                    return;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}
