package com.mobile.eris.activity;

import java.util.TimerTask;

/**
 * Runs on the Timer's background thread.
 */
public final class MediaPickerTimerTask extends TimerTask {

    public final TelbeLorPickerActivity activity;

    public final long delay;

    public MediaPickerTimerTask(TelbeLorPickerActivity activity, long delay) {
        this.activity = activity;
        this.delay = delay;
    }

    @Override
    public final void run() {

        // View work must happen on the UI thread, so the posted task runs there: the recording's
        // time so far (delay is its start) on the progress ring and the time label.
        this.activity.runOnUiThread(() -> {
            long elapsed = app.util.DateUtils.currentTimeMillis() - delay;
            activity.progressView.setValue(elapsed / 1000f);
            activity.timeText.setText(app.util.DateUtils.formatDuration((int) (elapsed / 1000)));
        });
    }
}
