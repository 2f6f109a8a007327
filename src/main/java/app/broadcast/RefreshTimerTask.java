package app.broadcast;

import java.util.TimerTask;

import app.util.CrashReporter;
import app.util.DateUtils;

/**
 * The broadcaster's tick (every 2 s while streaming): the elapsed time is kept, and a connected
 * RTMP stream that sent no frame for 20 s is restarted.
 */
public final class RefreshTimerTask extends TimerTask {
    public final LiveBroadcaster broadcaster;

    public RefreshTimerTask(LiveBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    @Override
    public void run() {
        try {
            long now = DateUtils.currentTimeMillis();
            if (broadcaster.startedAt != null) {
                broadcaster.elapsedTime = now - broadcaster.startedAt;
            }
            Long lastFrame = broadcaster.lastFrameAt;
            if (broadcaster.connected && lastFrame != null && now - lastFrame > 20000L) {
                broadcaster.lastFrameAt = now;
                broadcaster.restartBroadcast();
            }
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
        }
    }
}
