/*
 * Drives a StoryUploader's progress with a java.util.Timer that runs a DeferredTask every second
 * once start is called.
 */
package app.telbelor.edit;

import app.story.DeferredTask;

import java.util.Timer;

public final class ProgressTimer {

    public final StoryUploader owner;
    public boolean paused, running;
    public final long durationMs;
    public final PlayerSetup callback;
    public Timer timer;
    public long elapsedTime;
    public final long intervalMs;

    public ProgressTimer(StoryUploader owner, long durationMs, PlayerSetup callback) {
        this.owner = owner;
        this.timer = new Timer();
        // The timer starts paused; only start clears this flag.
        this.paused = true;
        this.intervalMs = 1000;
        this.durationMs = durationMs;
        this.elapsedTime = 0;
        this.callback = callback;
    }

    /**
     * A cancelled Timer can't be rescheduled, so stop drops it and start always creates a new one.
     */
    public final void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }

    /**
     * Any previous timer is cancelled first so two never tick at once. Elapsed time resets to 0,
     * and the first tick runs immediately because the delay is 0.
     */
    public final void start() {
        StoryUploader.setBuffering(owner, false);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        paused = false;
        owner.buffering = false;
        this.elapsedTime = 0;
        timer = new Timer();

        timer.scheduleAtFixedRate(new DeferredTask(this, 1), 0, intervalMs);
        running = true;
    }
}
