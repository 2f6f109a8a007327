/*
 * Wraps a single ExoPlayer instance that plays one audio URI. load tears down any earlier player
 * and builds a new one against the top activity, and playback starts once the media is prepared.
 * The ended and paused flags mirror player state, and PlaybackListener sets ended when the media
 * finishes. Every method catches its own exceptions and hands them to the crash reporter.
 */
package app.call;

import android.net.Uri;

import app.base2.ActivityStack;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.mobile.eris.activity.BaseActivity;

import app.util.CrashReporter;

public final class AudioPlayer {

  /**
   * Null until load succeeds and again after release; pause and resume do nothing while it is
   * null.
   */
  public SimpleExoPlayer player;

  /**
   * Set by release and, through PlaybackListener, when playback reaches its end; load resets it to
   * false.
   */
  public boolean ended;

  public boolean paused;

  public final void pause() {
    try {
      SimpleExoPlayer simpleExoPlayer = this.player;
      if (simpleExoPlayer != null) {
        simpleExoPlayer.pause();
        this.paused = true;
      }
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }

  public final void load(String path, boolean isLooping, Float volume, Player.Listener listener) {
    try {
      // Releasing first means repeated load calls never leave an earlier player running or holding
      // resources.
      this.release();
      this.ended = false;
      this.paused = false;
      BaseActivity activity = ActivityStack.getTopActivity();
      SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(activity);
      this.player = builder.build();
      MediaItem item = MediaItem.fromUri(Uri.parse(path));
      this.player.setMediaItem(item);
      if (listener != null) {
        this.player.addListener(listener);
      }
      this.player.addListener(new PlaybackListener(this));
      if (isLooping) {
        // 2 is ExoPlayer's repeat-all mode, so the single item loops until paused or released.
        this.player.setRepeatMode(2);
      }
      if (volume != null) {
        this.player.setVolume(volume);
      }
      // Because playWhenReady is set before prepare, playback starts on its own once buffering
      // completes, without a resume call.
      this.player.setPlayWhenReady(true);
      this.player.prepare();
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, false);
    }
  }

  public final void resume() {
    try {
      SimpleExoPlayer simpleExoPlayer = this.player;
      if (simpleExoPlayer != null) {
        simpleExoPlayer.play();
        this.paused = false;
      }
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }

  public final void release() {
    try {
      SimpleExoPlayer simpleExoPlayer = this.player;
      if (simpleExoPlayer != null) {
        simpleExoPlayer.stop();
      }
      simpleExoPlayer = this.player;
      if (simpleExoPlayer != null) {
        simpleExoPlayer.release();
      }
      this.player = null;
      this.ended = true;
      this.paused = false;
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }
}
