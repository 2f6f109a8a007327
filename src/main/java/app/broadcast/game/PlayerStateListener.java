/*
 * Releases a media player slot on the presenter's message manager once ExoPlayer reports that
 * playback has ended.
 */
package app.broadcast.game;

import com.google.android.exoplayer2.Player;

public final class PlayerStateListener implements Player.Listener {
    public final BroadcastWordGame presenter;
    public final Integer targetState;

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Other states, such as buffering or ready, are ignored, and so is the playWhenReady flag.
        if (playbackState == Player.STATE_ENDED) {
            presenter.messageManager.releasePlayer(targetState);
        }
    }

    public PlayerStateListener(BroadcastWordGame broadcastWordGame, Integer num) {
        this.presenter = broadcastWordGame;
        this.targetState = num;
    }

}
