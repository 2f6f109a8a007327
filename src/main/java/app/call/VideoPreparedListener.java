/*
 * Runs when a MediaPlayer is prepared. Action 0 starts playback on the media holder. Any other
 * action loops the video muted and starts the VideoView.
 */
package app.call;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int action;
    public final Object videoView;

    public VideoPreparedListener(Object videoView, int action) {
        this.action = action;
        this.videoView = videoView;
    }

    @Override
    public final void onPrepared(final MediaPlayer mp) {
        switch (action) {
            case 0: {
                MediaViewHolder.startPlayback((MediaViewHolder) videoView);

                break;
            }
            default: {
                mp.setLooping(true);
                // Volume 0 on both channels mutes the loop.
                mp.setVolume(0f, 0f);

                ((VideoView) videoView).start();
            }
        }
    }
}
