/*
 * Runnable run for a LiveStreamPlayer in one of two modes. Mode 0 logs event 203 and, if the
 * activity's chat controller exists and its info is not hidden, sends a status request with an
 * empty argument. Any other mode sets ExoPlayer's always-show buffering display on the active
 * slot's StyledPlayerView, but only while lastIndex is 2. Errors are reported, not thrown.
 */
package app.broadcast;

import android.view.View;

import app.util.AppUtils;
import app.util.CrashReporter;

import com.google.android.exoplayer2.ui.StyledPlayerView;

public final class ViewUpdateTask implements Runnable {
    public final LiveStreamPlayer owner;
    public final int mode;

    public ViewUpdateTask(LiveStreamPlayer player, int mode) {
        this.mode = mode;
        this.owner = player;
    }

    @Override
    public final void run() {
        StyledPlayerView playerView;
        switch(this.mode) {
            case 0:
                try {
                    AppUtils.logEvent(203);
                    BroadcastChatController chatController = this.owner.activity.broadcastController;
                if(chatController != null && !chatController.infoHidden) {
                    chatController.requestManager.sendStatusRequest("");
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            break;
        default:
            try {
                LiveStreamPlayer owner = this.owner;
                // Nothing changes unless lastIndex is 2 and the active slot's view is a
                // StyledPlayerView.
                if (owner.lastIndex == 2) {
                    playerView = null;
                    View v = owner.activeSlot.view;
                    if (v instanceof StyledPlayerView) {
                        playerView = (StyledPlayerView) v;
                    }

                    if (playerView != null) {
                        playerView.setShowBuffering(2);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }

    }
}
