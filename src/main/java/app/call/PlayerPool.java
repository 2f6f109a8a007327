/*
 * Keeps a bounded list of reusable ExoPlayer slots. acquire returns the first slot that is idle or
 * whose lastUsedMillis is over 4000 ms old, after stopping its player. Otherwise it builds a new
 * player on context, and once the list exceeds maxSize it releases and removes the entry at index
 * 0, the earliest added. PlayingListener sets idle again when playback stops.
 */
package app.call;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.mobile.eris.activity.BaseActivity;

import java.util.ArrayList;

import app.util.CrashReporter;

public final class PlayerPool {
  public ArrayList slots;
  public int maxSize;
  public BaseActivity context;

  public static void releasePlayer(PlayerSlot slot) {
    try {
      if (slot.player != null) {
        slot.player.stop();
      }
      if (slot.player != null) {
        slot.player.release();
      }
      slot.player = null;
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }

  // Reuses an idle or stale slot, otherwise adds a new one and evicts the oldest beyond maxSize.
  public final PlayerSlot acquire() {
    for (PlayerSlot s : (ArrayList<PlayerSlot>) this.slots) {
      boolean stale = s.lastUsedMillis < System.currentTimeMillis() - 4000;
      if (s.idle || stale) {
        s.player.stop();
        s.idle = true;
        return s;
      }
    }
    PlayerSlot fresh = new PlayerSlot();
    SimpleExoPlayer player = new SimpleExoPlayer.Builder(this.context).build();
    player.addListener(new PlayingListener(fresh));
    fresh.player = player;
    fresh.idle = true;
    this.slots.add(fresh);
    if (this.slots.size() > this.maxSize) {
      releasePlayer((PlayerSlot)this.slots.get(0));
      this.slots.remove(0);
    }
    return fresh;
  }
}
