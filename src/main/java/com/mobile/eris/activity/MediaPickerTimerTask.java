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

        final com.google.android.exoplayer2.audio.d task = new com.google.android.exoplayer2.audio.d(this, this.delay, 1);
        // View work must happen on the UI thread, so the posted task runs there.
        this.activity.runOnUiThread(task);
    }
}
