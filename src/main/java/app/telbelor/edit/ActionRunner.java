package app.telbelor.edit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Shows the media of a story being made in its screen's player area (telbelor_player_layout): a
 * photo as a picture, a video played over and over by ExoPlayer.
 */
public final class ActionRunner {

    public final BaseActivity activity;
    public final PlayerHolder playback = new PlayerHolder();
    public ArrayList items;

    public ActionRunner(BaseActivity activity) {
        this.activity = activity;
    }

    /** The media to show (StoryItem: a video when listened is set). */
    public final void setItems(ArrayList items) {
        this.items = items;
        ViewGroup area = activity.findViewById(R.id.telbelor_player_layout);
        area.removeAllViews();
        for (Object entry : items) {
            StoryItem item = (StoryItem) entry;
            if (item.listened) {
                StyledPlayerView view = new StyledPlayerView(activity);
                view.setUseController(false);
                if (playback.player == null) {
                    playback.mediaItems = new ArrayList();
                    playback.player = new ExoPlayer.Builder(activity).build();
                    playback.player.setRepeatMode(Player.REPEAT_MODE_ALL);
                }
                playback.mediaItems.add(MediaItem.fromUri(item.uri));
                playback.player.setMediaItems(playback.mediaItems);
                view.setPlayer(playback.player);
                area.addView(view, new ViewGroup.LayoutParams(-1, -1));
                playback.player.prepare();
                playback.player.play();
            } else {
                ImageView view = new ImageView(activity);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageURI(item.uri);
                area.addView(view, new ViewGroup.LayoutParams(-1, -1));
            }
        }
        area.setVisibility(View.VISIBLE);
    }

    /** Stops the video, if one plays. */
    public final void release() {
        if (playback.player != null) {
            playback.player.release();
            playback.player = null;
        }
    }
}
