package app.telbelor.edit;

import android.graphics.BitmapFactory;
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

import timeline.RangeChangeListener;

/**
 * Shows the media of a story being made in its screen's player area (telbelor_player_layout): a
 * photo as a picture, a video played over and over by ExoPlayer.
 */
public final class ActionRunner {

    public final BaseActivity activity;
    public final PlayerHolder playback = new PlayerHolder();
    public ArrayList items;
    /** The player area, which the editor captures for its overlay and crop. */
    public View contentView;
    /** Hears the playing video's position (the editor's added-audio range). */
    public RangeChangeListener playbackListener;
    public boolean running;
    public boolean playing;
    public int duration;
    /** A seek bar over the video (SeekBarCallback kind 2): dragged, its offset, the views it hides. */
    public boolean seeking;
    public int base;
    public View tagView;
    public View overlayView;
    /** Read by ActionClickListener kind 6 only, which nothing creates with an ActionRunner. */
    public StoryUploader uploader;
    public int minSize;
    public int maxSize;
    public Runnable callback;
    public View progressView;
    public View hintView;
    public boolean keepVisible;

    public ActionRunner(BaseActivity activity) {
        this.activity = activity;
    }

    /** The media to show (StoryItem: a video when listened is set). */
    public final void setItems(ArrayList items) {
        this.items = items;
        ViewGroup area = activity.findViewById(R.id.telbelor_player_layout);
        contentView = area;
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
                area.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                playback.player.prepare();
                playback.player.play();
                playback.state = 1;
            } else {
                ImageView view = new ImageView(activity);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                view.setImageBitmap(BitmapFactory.decodeFile(item.uri.getPath()));
                area.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        area.setVisibility(View.VISIBLE);
    }

    /** Pauses the video, if one plays. */
    public final void pause() {
        if (playback.player != null) {
            playback.player.pause();
            playback.state = 2;
        }
    }

    /** The seek bar's position: the video goes there. */
    public final void setValue(int positionMs) {
        if (playback.player != null) playback.player.seekTo(positionMs);
    }

    /** A touch on the video (TouchDispatcher kind 6) pauses it, or plays it on. */
    public final void onTouchDown() {
        if (playback.state == 1) {
            pause();
        } else if (playback.player != null) {
            playback.player.play();
            playback.state = 1;
        }
    }

    /** ActionClickListener kind 6 (no creator): the names it calls, doing nothing. */
    public final void showProgress(int value) {
    }

    public static void finish(ActionRunner runner, Runnable callback) {
    }

    /** Stops the video, if one plays. */
    public final void release() {
        if (playback.player != null) {
            playback.player.release();
            playback.player = null;
        }
    }
}
