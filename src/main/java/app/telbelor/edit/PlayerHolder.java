/*
 * Bundles an ExoPlayer with its media list, source factory and concatenated source, along with a
 * play state.
 */
package app.telbelor.edit;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

import java.util.ArrayList;

public final class PlayerHolder {

    public ArrayList mediaItems;
    public DefaultMediaSourceFactory mediaSourceFactory;
    public ConcatenatingMediaSource concatSource;
    public ExoPlayer player;
    /** 1 while the player plays, 2 once paused. */
    public int state;

    /**
     * Returns 0 while no player is set; otherwise it returns the player's current position in
     * milliseconds.
     */
    public final long getPosition() {
        return player != null ? player.getCurrentPosition() : 0L;
    }
}
