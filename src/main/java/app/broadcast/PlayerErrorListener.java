/*
 * Listens to an ExoPlayer playing a podcast message. When playback fails or ends, it hands the
 * message and its thumbnail back to BroadcastChatAdapter.handleMediaClick.
 */
package app.broadcast;

import android.widget.ImageView;

import app.util.AppGlobals.ErrorReporter;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.mobile.eris.model.ChatMessage2;

public final class PlayerErrorListener implements Player.Listener {
    public final BroadcastChatAdapter screen;
    public final ChatMessage2 podcast;
    public final ImageView thumbnail;

    /**
     * Keeps the adapter, the message and the thumbnail so that both callbacks can make the same
     * call.
     */
    public PlayerErrorListener(BroadcastChatAdapter screen, ChatMessage2 podcast2, ImageView imageView) {
        this.screen = screen;
        this.podcast = podcast2;
        this.thumbnail = imageView;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        ImageView imageView = this.thumbnail;
        ChatMessage2 chatMessage2 = this.podcast;
        BroadcastChatAdapter broadcastChatAdapter = this.screen;
        // This call is not wrapped in a try, so an exception here reaches the player's listener
        // dispatch.
        BroadcastChatAdapter.handleMediaClick(broadcastChatAdapter, chatMessage2, imageView);
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int state) {
        // State 4 is Player.STATE_ENDED; other states are ignored, and playWhenReady is not read.
        if (state == 4) {
            try {
                BroadcastChatAdapter broadcastChatAdapter = this.screen;
                ChatMessage2 chatMessage2 = this.podcast;
                BroadcastChatAdapter.handleMediaClick(broadcastChatAdapter, chatMessage2, this.thumbnail);
            } catch (Exception e) {
                ErrorReporter.instance.reportSafely(e, true);
            }
        }
    }
}
