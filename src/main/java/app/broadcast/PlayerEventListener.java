/*
 * Watches one player on behalf of one VideoState. When the player becomes ready, it attaches the
 * player to a StyledPlayerView or binds a conference session to a custom renderer, shows the view,
 * and hides the buffering indicator. On any error it hides the indicator. For error code 1002 it
 * first re-prepares playback from the default position.
 */
package app.broadcast;

import android.view.View;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;

import app.util.AppGlobals.ErrorReporter;
import app.player.PlayerSession;

import app.conference.ConferenceRegistry;

public final class PlayerEventListener implements Player.Listener {
    public final ViewerStreamManager controller;
    public final VideoState holder;
    public PlayerEventListener(ViewerStreamManager ctrl, VideoState state) {
        this.controller = ctrl;
        this.holder = state;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        // 1002: behind live window, restart from the live edge
        boolean v0 = error.errorCode == 1002 ? true : false;
        if(v0) {
            this.holder.player.seekToDefaultPosition();
            this.holder.player.prepare();
        }
        // Runs for every error, whether or not playback was restarted.
        ViewerStreamManager.hideBufferingView(this.controller, this.holder);
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        if(state == 3) { // STATE_READY
            try {
                // The player is attached only once it is ready, so the view stays hidden until
                // playback can show frames.
                if(holder.view instanceof StyledPlayerView) {
                    ((StyledPlayerView)holder.view).setPlayer(this.holder.player);
                }
                else if(this.holder.view instanceof CustomSurfaceViewRenderer) {
                    CustomSurfaceViewRenderer sv = (CustomSurfaceViewRenderer) this.holder.view;
                    // WebRTC sessions are keyed by the holder's streamId. With no session, the
                    // renderer stays unbound but the view is still shown.
                    PlayerSession conferenceTrack = (PlayerSession) ConferenceRegistry.getInstance().sessions.get(holder.streamId);
                    if(conferenceTrack != null) {
                        conferenceTrack.setRenderer(sv);
                    }
                }
                this.holder.view.setVisibility(View.VISIBLE);
                ViewerStreamManager.hideBufferingView(this.controller, this.holder);
            }catch (Exception e){
                // Any failure while binding or showing the view is reported and not thrown back
                // into the player.
                ErrorReporter.instance.stop(e, true);
            }

        }
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }
}
