/*
 * Relays ExoPlayer events to a StoryUploader. Playing changes and the first rendered frame go to
 * updatePlaying. Buffering is mirrored both in owner.buffering and through setBuffering. The story
 * updater is refreshed on ready and buffering. A playback error evicts the current story from the
 * shared cache.
 */
package app.telbelor.edit;

import app.util.CrashReporter;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

public final class PlayerListener implements Player.Listener {

    public final StoryUploader owner;

    public PlayerListener(StoryUploader owner) {
        this.owner = owner;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        try {
            StoryUploader.updatePlaying(owner, isPlaying, false);
        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    @Override
    public final void onPlaybackStateChanged(@Player.State int playbackState) {
        try {
            // READY and BUFFERING both refresh the updater, passing true and false respectively.
            // They skip this once the owner is disposed or has no updater. ENDED only clears
            // buffering.
            if (playbackState == Player.STATE_READY) {
                owner.buffering = false;
                StoryUploader.setBuffering(owner, false);
                if (owner.updater != null && !owner.disposed) {
                    owner.updater.updateStories(owner.stories,
                            owner.index, true);
                }
            } else if (playbackState == Player.STATE_BUFFERING) {
                owner.buffering = true;
                StoryUploader.setBuffering(owner, true);
                if (owner.updater != null && !owner.disposed) {
                    owner.updater.updateStories(owner.stories,
                            owner.index, false);
                }
            } else if (playbackState == Player.STATE_ENDED) {
                owner.buffering = false;
                StoryUploader.setBuffering(owner, false);
            }
        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
        if (!owner.disposed) {
            // The second argument is true here and false from onIsPlayingChanged, which lets the
            // owner tell a first frame apart from a play or pause change.
            StoryUploader.updatePlaying(owner, true, true);
        }
    }

    /**
     * These events are ignored.
     */
    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public final void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        try {
            SimpleCache cache = StoryUploader.cache;
            if (cache != null && playbackException instanceof ExoPlaybackException) {
                // Only an ExoPlaybackException with a cache present removes the current story's
                // cached resource, keyed by its id. An out-of-range index throws and is reported.
                cache.removeResource(StoryUploader.cacheKey(((StoryItem) owner.stories.get(owner.index)).id));
            }
        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, false);
        }
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition,
                                        Player.PositionInfo newPosition,
                                        int reason) {
    }
}
