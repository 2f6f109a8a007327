/*
 * Marks its PlayerSlot idle when playback stops or reaches the ended state, so PlayerPool.acquire
 * can hand the slot out again.
 */
package app.call;

import com.google.android.exoplayer2.Player;

public final class PlayingListener implements Player.Listener {
  public final PlayerSlot owner;

  public PlayingListener(PlayerSlot owner) {
    this.owner = owner;
  }

  @Override
  public final void onIsPlayingChanged(boolean isPlaying) {
    if (!isPlaying) {
      this.owner.idle = true;
    }
  }

  @Override
  public final void onPlaybackStateChanged(int playbackState) {
    if (playbackState == Player.STATE_ENDED) {
      this.owner.idle = true;
    }
  }
}
