/*
 * Shows the host callback's loading state whenever ExoPlayer stops playing and clears it when
 * playback resumes; the outcome of that call is ignored.
 */
package app.broadcast;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

public final class PlayingChangedListener implements AnalyticsListener {

    public final LiveStreamPlayer owner;

    public PlayingChangedListener(LiveStreamPlayer owner){
        this.owner = owner;
    }

    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying) {
        owner.callback.setLoading(!isPlaying, new EmptyCallback());
    }
}
