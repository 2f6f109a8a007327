/*
 * Resets its PlayButtonListener's button to the stopped state when ExoPlayer reports STATE_ENDED
 * (4), so the next click starts playback again.
 */
package app.galrovex;

import com.google.android.exoplayer2.Player;
import com.mobile.android.eris.R;

public final class PlayerStateListener implements Player.Listener {
    public final PlayButtonListener owner;

    public PlayerStateListener(PlayButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == 4) {
            PlayButtonListener ctrl = owner;
            ctrl.playIcon.setImageDrawable(ctrl.owner.activity.getDrawable(R.drawable.icon_play));
            ctrl.playButton.setTag(null);
        }
    }
}
