/*
 * Frees a sound's player once playback finishes, so each sound id gets back its slot in the
 * owner's effect queue as soon as its clip has played through.
 */
package app.broadcast.game;

import com.google.android.exoplayer2.Player;

public final class PlaybackEndListener implements Player.Listener {
    public final SoundPlayer owner;
    public final Integer soundId;

    public PlaybackEndListener(SoundPlayer owner, Integer soundId) {
        this.owner = owner;
        this.soundId = soundId;
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 4 is ExoPlayer's Player.STATE_ENDED. Buffering, ready and idle changes are ignored, so
        // the player is released only after the clip has ended.
        if (playbackState == 4) {
            owner.effectQueue.releasePlayer(soundId);
        }
    }
}
