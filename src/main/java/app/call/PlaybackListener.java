/*
 * Sets the owning AudioPlayer's ended flag when ExoPlayer reports the ended state; other states
 * change nothing.
 */
package app.call;

import com.google.android.exoplayer2.Player;

public final class PlaybackListener implements Player.Listener {
  public final AudioPlayer owner;

  public PlaybackListener(AudioPlayer owner) {
    this.owner = owner;
  }

  @Override
  public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    if (playbackState == Player.STATE_ENDED) {
      this.owner.ended = true;
    }
  }
}
