/*
 * Drives a live stream's buffering indicator and catch-up seeks from ExoPlayer state changes. It
 * shares timestamps with its LiveStreamPlayer and flags with one VideoState. Buffering marks the
 * state as seeking, and a later ready state jumps back to the default position once enough time
 * has passed. An ended stream is retried later, and a behind-live-window error makes the player
 * prepare again.
 */
package app.broadcast;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import app.util.CrashReporter;
import app.util.DateUtils;

public final class PlayerStateListener implements Player.Listener {
    public final LiveStreamPlayer host;
    public final VideoState state;

    public PlayerStateListener(LiveStreamPlayer host, VideoState state) {
        this.host = host;
        this.state = state;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {

        try {
            // While the host has a callback set, state changes are ignored entirely.
            if (host.callback != null) {
                return;
            }
            host.lastIndex = playbackState;
            // delayMs is the throttle for both branches. With 3000 ms, buffering is shown at most
            // once per 3000 ms, and a ready state seeks only if more than 6000 ms have passed
            // since the last seek.
            final Long seekTime = host.delayMs;
            switch (playbackState) {
                case Player.STATE_READY:
                    try {
                        // Each ready state asks the host for the gift dialog and clears the
                        // buffering indicator before the catch-up check.
                        host.requestGiftDialog(state);
                        state.prepared = true;
                        LiveStreamPlayer.updateBuffering(host, false);
                        if (state.seeking) {
                            if (DateUtils.currentTimeMillis() - host.lastStopTime > seekTime * 2) {
                                state.seeking = false;
                                host.lastStopTime = DateUtils.currentTimeMillis();
                                state.player.seekToDefaultPosition();
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    break;
                case Player.STATE_BUFFERING:
                    try {
                        if (DateUtils.currentTimeMillis() - host.lastPlayTime > seekTime) {
                            host.lastPlayTime = DateUtils.currentTimeMillis();
                            LiveStreamPlayer.updateBuffering(host, true);
                            state.seeking = true;
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    break;
                case Player.STATE_ENDED:
                    try {
                        // Only an unattached player that had started playback is retried, after a
                        // 60 s delay.
                        if (!host.attached && host.playStarted) {
                            LiveStreamPlayer.updateBuffering(host, true);
                            state.seeking = true;
                            host.activity.getMainHandler().postDelayed(new BroadcastTaskRunnable(this, 17), 60000l);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    break;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onPlayerError(PlaybackException exception) {
        // Other errors are left unhandled here.
        if (exception.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            state.player.seekToDefaultPosition();
            state.player.prepare();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }
}
