/*
 * One pooled player with its idle flag and last-use time in milliseconds.
 */
package app.call;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class PlayerSlot {
  public SimpleExoPlayer player;
  public boolean idle;
  public long lastUsedMillis;
}
