/*
 * Toggles playback of one media URL in a gift preview. The play button's tag holds the state: null
 * means stopped and "playing" means started. The first click starts the player through the live
 * broadcast's media holder with a PlayerStateListener, and the next click releases it. Without
 * autoPlay, each click also hides the thumbnail and shows the player view.
 */
package app.galrovex;

import app.call.MediaViewHolder;

import app.util.CrashReporter;

import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;

public final class PlayButtonListener implements View.OnClickListener {
    public final GalroVexController owner;
    public final boolean autoPlay;
    public final ImageView thumbnail;
    public final StyledPlayerView playerView;
    public final View playButton;
    public final ImageView playIcon;
    public final String mediaUrl;

    public PlayButtonListener(GalroVexController owner, boolean autoPlay, ImageView thumb, StyledPlayerView pv, View pb, ImageView pi, String url) {
        this.owner = owner;
        this.autoPlay = autoPlay;
        this.thumbnail = thumb;
        this.playerView = pv;
        this.playButton = pb;
        this.playIcon = pi;
        this.mediaUrl = url;
    }

    @Override
    public void onClick(View view) {
        try {
            if (!this.autoPlay) {
                this.thumbnail.setVisibility(View.GONE);
                this.playerView.setVisibility(View.VISIBLE);
            }
            GalroVexController ctrl = this.owner;
            // A null liveBroadcast or media holder throws here. The failure is logged and the
            // button is put back to the stopped state.
            try {
                Object tag = this.playButton.getTag();
                ImageView imgView = this.playIcon;
                if (tag == null) {
                    // The tag is set before playVideo so that PlayerStateListener, or a failure in
                    // the catch below, can return the button to the stopped state.
                    this.playButton.setTag("playing");
                    imgView.setImageDrawable(ctrl.activity.getDrawable(R.drawable.icon_media_stop));
                    MediaViewHolder holder = ctrl.liveBroadcast.activity.broadcastController.layoutHelper;
                    ctrl.liveBroadcast.activity.broadcastController.getClass();
                    holder.playVideo(-1, this.mediaUrl, null, new PlayerStateListener(this), this.playerView);
                } else {
                    imgView.setImageDrawable(ctrl.activity.getDrawable(R.drawable.icon_play));
                    // Clearing the tag makes the next click start playback again.
                    this.playButton.setTag(null);
                    MediaViewHolder holder = ctrl.liveBroadcast.activity.broadcastController.layoutHelper;
                    ctrl.liveBroadcast.activity.broadcastController.getClass();
                    holder.releasePlayer(-1);
                }
            } catch (Exception ex) {
                CrashReporter.instance.log(ex, true);
                this.playButton.setTag(null);
                this.playIcon.setImageDrawable(ctrl.activity.getDrawable(R.drawable.icon_play));
            }
        } catch (Exception ex) {
            CrashReporter.instance.log(ex, true);
        }
    }
}
