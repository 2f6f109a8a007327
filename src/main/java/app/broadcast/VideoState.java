/*
 * Mutable playback state for one participant's stream: the view and ExoPlayer used, the stream's
 * id and credentials, and lifecycle flags that PlayerStateListener updates.
 */
package app.broadcast;

import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.mobile.eris.model.Participant;

import app.player.PlayerSession;

public final class VideoState {
    public Participant model;
    public View view;
    public ExoPlayer player;
    public PlayerSession holder;
    public Long streamId;
    public String streamCredentials;
    public boolean playbackRequested;
    public boolean started;
    public boolean prepared;
    public boolean paused;
    public boolean ended;
    public String url;
    public String title;
    public boolean seeking;
}
