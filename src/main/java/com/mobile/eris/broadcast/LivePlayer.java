/*
 * Plays live RTMP streams on the broadcast screen through ExoPlayer, keeping one PlayerInfo record
 * for the main stream and one for a joined stream. init or initJoined builds a record and calls
 * play, which finds the view, sets audio routing and hands off to playStream to build the player,
 * attach its listener and prepare the RTMP source. The listener drives the progress bar and
 * reports the first ready state to the view handler. That first ready state also registers the
 * viewer with the server through the onPreExecute/onPostExecute callbacks, and the listener
 * restarts the main stream when it falls behind the live window. doBeforeCapture and
 * doAfterCapture separately feed frames from the main player's texture view to a vision detector
 * on a background thread, through a small shared stack of bitmaps.
 */
package com.mobile.eris.broadcast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.facefilter.FaceMaskVision;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.model.Sticker;
import com.mobile.eris.remote.IRemoteExecutor;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Stack;

/**
 * Acts as its own IRemoteExecutor, so the ADD and REMOVE broadcast calls it starts come back to
 * onPreExecute and onPostExecute below.
 */
public class LivePlayer implements IRemoteExecutor {

    /**
     * Per-stream state: the player and track selector (both nulled by releasePlayer), the view it
     * renders into, the RTMP URL built from the server's live-stream base plus streamName, and
     * whether the server has been told about this viewer.
     */
    public class PlayerInfo {
        SimpleExoPlayer player;
        PlayerView playerView;
        DefaultTrackSelector trackSelector;
        boolean isPlaying;
        MediaSource mediaSource;
        String rtmpUrl;
        /**
         * Set before the ADD call in addPlayerToWatcherList so a later READY does not register
         * again; joined records start with it true so they are skipped; doFinish sends REMOVE only
         * when the main record has it set.
         */
        boolean playerAddedToServer;
        String streamName;
    }

    LiveVideoBroadcastActivity currentActivity;
    /**
     * True after initJoined and false after init; while true it suppresses progress-bar changes,
     * watcher registration and the end-of-stream close timer.
     */
    boolean isJoined;

    /**
     * -1 means not captured yet; handleAudioOnPlayerStart stores the music stream volume here and
     * handleAudioOnPlayerEnd puts it back on a muted main player.
     */
    float defaultSoundVolume = -1;

    PlayerInfo standardPlayer = null;

    PlayerInfo joinedPlayer = null;

    /*START Listener data*/
    Long lastBufferingTime = DateUtil.getCurrentDateInMillis();
    /**
     * Buffering shows the progress bar only if more than 2000 ms have passed since the last mark;
     * with the mark at 0, buffering at 1000 is ignored, while buffering at 2500 shows the bar and
     * moves the mark to 2500.
     */
    final Long waitTimeout = 2000L;
    /*End Listener data*/
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        // One cookie manager shared by every LivePlayer; play installs it as the process-wide
        // default handler when another one is set. ACCEPT_ORIGINAL_SERVER keeps only cookies whose
        // domain matches the server that sent them.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Sets up the main stream from the STREAM_NAME extra of the launching intent; getExtras() is
     * dereferenced directly, so the intent must carry extras.
     */
    public void init(LiveVideoBroadcastActivity currentActivity) {
        this.isJoined = false;
        this.currentActivity = currentActivity;
        this.standardPlayer = new PlayerInfo();
        this.standardPlayer.streamName = currentActivity.getIntent().getExtras().getString(GlobalParams.STREAM_NAME);
        this.standardPlayer.rtmpUrl   = UserData.getInstance().getServer().getLiveStreamUrl() + this.standardPlayer.streamName;
        // Recorded so getPlayerViewId reports the view now showing video.
        playerViewId = R.id.broadcast_player_view;
        this.play(playerViewId, this.standardPlayer);
    }

    boolean hideCamera = false;

    /**
     * Releases any previous joined player first so only one joined stream plays. The new record is
     * marked as already on the server, so addPlayerToWatcherList skips it. The broadcaster
     * service, if bound, is told a joiner is active before playback starts.
     */
    public void initJoined(LiveVideoBroadcastActivity currentActivity, int playerViewId, String streamName, boolean hideCamera) {
        this.playerViewId = playerViewId;
        this.isJoined = true;
        this.hideCamera = hideCamera;
        this.currentActivity = currentActivity;
        this.releasePlayer(this.joinedPlayer);
        this.joinedPlayer = new PlayerInfo();
        this.joinedPlayer.streamName = streamName;
        this.joinedPlayer.rtmpUrl = UserData.getInstance().getServer().getLiveStreamUrl() + this.joinedPlayer.streamName;
        this.joinedPlayer.playerAddedToServer = true;
        if (currentActivity.getBroadcastServiceHandler() != null && currentActivity.getBroadcastServiceHandler().getBroadcasterService() != null) {
            currentActivity.getBroadcastServiceHandler().getBroadcasterService().setJoinerBroadcastingActive(true);
        }

        this.play(playerViewId, this.joinedPlayer);
    }

    /**
     * Any player already in the record is released first, so calling play again on the same record
     * restarts it. Exceptions go to ExceptionHandler, so a failure here leaves the stream unplayed
     * instead of crashing.
     */
    public void play(int viewId, PlayerInfo playerInfo) {
        try {
            releasePlayer(playerInfo);
            if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
                CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
            }
            // findViewById gives null when the id is not in the activity's layout; the next line
            // then throws and the catch below handles it.
            playerInfo.playerView = currentActivity.findViewById(viewId);
            playerInfo.playerView.setVisibility(View.VISIBLE);

            // Keeps the display awake while this view is visible.
            playerInfo.playerView.setKeepScreenOn(true);

            handleAudioOnPlayerStart();

            playStream(playerInfo);
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Saved AudioManager mode; handleAudioOnPlayerEnd restores it only when it holds something
     * other than -1.
     */
    int audioMode = -1;
    /**
     * Builds a fresh player on each call: adaptive track selection on a DefaultTrackSelector
     * stored in the record for onTracksChanged to read, CustomLoadControl for buffering, and
     * playWhenReady so playback begins once enough is buffered. onPlayerError also calls it
     * directly after releasePlayer, bypassing play.
     */
    private void playStream(PlayerInfo playerInfo) {
        try {
            // Resets the shared last state so a pending close timer from an earlier player does
            // not see a stale STATE_ENDED.
            playbackState = -1;
            LoadControl loadControl = new CustomLoadControl();
            ExoTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            playerInfo.trackSelector =
                    new DefaultTrackSelector(currentActivity.getApplicationContext(), videoTrackSelectionFactory);
            playerInfo.player =
                    new SimpleExoPlayer.Builder(currentActivity.getApplicationContext()).setTrackSelector(playerInfo.trackSelector).setLoadControl(loadControl).build();
            playerInfo.player.setPlayWhenReady(true);
            playerInfo.playerView.setPlayer(playerInfo.player);
            // The listener is attached before prepare, so the first BUFFERING or READY change is
            // seen.
            defineListenerForPlayer(playerInfo);

            RtmpDataSourceFactory f = new RtmpDataSourceFactory();

            playerInfo.mediaSource = new ProgressiveMediaSource.Factory(f)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(playerInfo.rtmpUrl)));

            // prepare starts loading; from here on, progress arrives only through the listener.
            playerInfo.player.prepare(playerInfo.mediaSource);

            // Only the main stream shows the progress bar while connecting and sets
            // mainPlayerActive, which the STATE_ENDED branch needs before it arms the close timer.
            if (!isJoined) {
                changeProgressBarVisibility(true);
                this.mainPlayerActive = true;
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Sends ADD_TO_BROADCASTS with type "player" at most once per record and only when not joined.
     * The flag is set before the async call, so repeated READY states do not resend it even if the
     * call fails. The URL is built in onPreExecute and the reply handled in onPostExecute.
     */
    private void addPlayerToWatcherList(final PlayerInfo playerInfo) {
        try {
            if (!this.isJoined && !playerInfo.playerAddedToServer && this.standardPlayer != null) {
                playerInfo.playerAddedToServer = true;
                ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().startAsyncRemoteCallWithProgress(this, RemoteActionTypes.ADD_TO_BROADCASTS, false, "player");
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Releases both players and restores audio through doFinishPlayer, then plays the main record
     * again in the standard view; standardPlayer must already exist from init.
     */
    public void restartStandardPlayer() {
        this.doFinishPlayer();
        this.play(R.id.broadcast_player_view, this.standardPlayer);
    }

    /**
     * Hand-off between the texture listener, which pushes bitmaps, and the mask thread, which pops
     * them. At most three wait at a time, and pop takes the newest first.
     */
    Thread maskThread = null;
    Stack<Bitmap> maskStack = new Stack<>();
    /**
     * Installs a texture listener only when the view has none, so repeated calls during a capture
     * do nothing. The cast assumes the PlayerView renders into a TextureView; any other surface
     * throws, and the catch shows the message in a snackbar. The worker loops while the listener
     * is set, wrapping each popped bitmap in a vision Frame for the detector.
     */
    public void doBeforeCapture(final Detector detector, final Resolution resolution, final FaceMaskVision maskVision) {
        try {
            if (standardPlayer != null && standardPlayer.playerView != null) {
                final TextureView textureView = (TextureView)standardPlayer.playerView.getVideoSurfaceView();
                final int width = resolution.width;
                final int height = resolution.height;
                if (textureView != null && textureView.getSurfaceTextureListener() == null) {
                    textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                        }

                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                            return false;
                        }

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                            // Bitmaps are taken only while the detector is operational and fewer
                            // than three are waiting, which bounds memory when the detector falls
                            // behind.
                            if (detector != null && detector.isOperational() && maskStack.size() < 3) {
                                try {
                                    maskStack.push(textureView.getBitmap(height, width));
                                } catch (Exception throwable) {
                                    ExceptionHandler.getInstance().handleSoft(throwable);
                                }
                            }
                        }
                    });
                    // An earlier worker is interrupted and joined before the new one starts, so
                    // two threads do not both pop from maskStack.
                    stopMaskThread();
                    maskThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The loop ends when doAfterCapture removes the listener or when
                                // stopMaskThread interrupts this thread.
                                while (textureView.getSurfaceTextureListener() != null && !Thread.interrupted()) {
                                    try {
                                        if (!maskStack.isEmpty()) {
                                            Frame frame = new Frame.Builder().setBitmap(maskStack.pop()).build();
                                            detector.receiveFrame(frame);
                                        }
                                    } catch (Exception throwable) {
                                        ExceptionHandler.getInstance().handleSoft(throwable);
                                    }
                                }
                            } catch (Exception throwable) {
                                ExceptionHandler.getInstance().handleSoft(throwable);
                            }
                        }
                    });
                    maskThread.start();
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
            currentActivity.showSnackBar(ex.getMessage());
        }
    }

    /**
     * Drops pending bitmaps, interrupts the worker and waits up to 5000 ms for it to exit; it does
     * nothing when no worker was started.
     */
    private void stopMaskThread() {
        try {
            if (maskThread != null && !Thread.interrupted()) {
                try {
                    maskStack.clear();
                    maskThread.interrupt();
                    maskThread.join(5000);
                } catch (Exception ex) {
                    ExceptionHandler.getInstance().handleSoft(ex);
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handleSoft(ex);
        }
    }

    /**
     * Removing the listener stops new bitmaps being pushed and makes the worker's loop condition
     * false; stopMaskThread then interrupts and joins it.
     */
    public void doAfterCapture() {
        try {
            if (standardPlayer != null && standardPlayer.playerView != null) {
                TextureView textureView = (TextureView) standardPlayer.playerView.getVideoSurfaceView();
                if (textureView != null) {
                    textureView.setSurfaceTextureListener(null);
                }
            }
            stopMaskThread();
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Returns the main player's current frame at view size, or null when there is no main view;
     * like doBeforeCapture, it assumes a TextureView surface.
     */
    public Bitmap captureFromCamera() {
        if (standardPlayer == null || standardPlayer.playerView == null) {
            return null;
        }
        return  ((TextureView) standardPlayer.playerView.getVideoSurfaceView()).getBitmap();
    }

    /**
     * Undoes the session's audio changes. A main player muted by muteAudio gets back the volume
     * captured at start. If a mode was saved, speakerphone is set again from the wired-headset
     * state and the mode is restored. doFinishPlayer calls this before releasing, because it reads
     * the main player's volume.
     */
    public void handleAudioOnPlayerEnd() {
        if (defaultSoundVolume != -1 && standardPlayer != null && standardPlayer.player != null && standardPlayer.player.getVolume() == 0) {
            standardPlayer.player.setVolume(defaultSoundVolume);
        }

        if (audioMode != -1) {
            AudioManager mAudioManager = (AudioManager) this.currentActivity.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setSpeakerphoneOn(!mAudioManager.isWiredHeadsetOn());
            mAudioManager.setMode(audioMode);
        }
    }

    /**
     * Only the main player is silenced; handleAudioOnPlayerEnd detects volume 0 to restore it.
     */
    public void muteAudio() {
        if (standardPlayer != null && standardPlayer.player != null) {
            standardPlayer.player.setVolume(0);
        }
    }

    /**
     * Routes audio to the speaker unless a wired headset is plugged in and saves the music stream
     * volume into defaultSoundVolume; play runs this for each stream it starts.
     */
    public void handleAudioOnPlayerStart() {
        try {
            final AudioManager mAudioManager = (AudioManager) this.currentActivity.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setSpeakerphoneOn(!mAudioManager.isWiredHeadsetOn());
            defaultSoundVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * playerViewReady makes this run once per LivePlayer, on the first READY from any player: the
     * view handler is told the player is ready and addPlayerToWatcherList is asked to register the
     * viewer. If the view handler is still null, the flag stays false and the next READY tries
     * again.
     */
    private void startViewIfNotStarted(final PlayerInfo playerInfo) {
        if (currentActivity.getBroadcastViewHandler() != null) {
            if (!this.playerViewReady) {
                this.playerViewReady = true;
                currentActivity.getBroadcastViewHandler().onPlayerReady();
                addPlayerToWatcherList(playerInfo);
            }
        }
    }

    /**
     * Last state reported by any listener on this object, since both players write it; the
     * one-minute close timer reads it.
     */
    int playbackState = -1;
    boolean playerViewReady = false;

    /**
     * Each player gets its own listener bound to its record; only track, error and state callbacks
     * do work, and the rest are empty.
     */
    private void defineListenerForPlayer(final PlayerInfo playerInfo) {
        playerInfo.player.addListener(new Player.Listener() {
            @Override
            public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            public void onSeekProcessed() {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            // Shows a toast when the stream has video or audio tracks that no renderer can play;
            // getCurrentMappedTrackInfo is null before the first selection, and then nothing is
            // shown.
            @Override
            public void onTracksChanged(Tracks tracks) {
                try {
                    MappingTrackSelector.MappedTrackInfo mappedTrackInfoA = playerInfo.trackSelector.getCurrentMappedTrackInfo();

                    if (mappedTrackInfoA != null) {
                        if (mappedTrackInfoA.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                            currentActivity.showToast(StringUtil.getString(R.string.live_error_unsupported_video));
                        }

                        if (mappedTrackInfoA.getTypeSupport(C.TRACK_TYPE_AUDIO)
                                == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                            currentActivity.showToast(StringUtil.getString(R.string.live_error_unsupported_audio));
                        }

                    }
                } catch (Exception ex) {
                    ExceptionHandler.getInstance().handle(ex);
                }
            }

            // Only falling behind the live window is handled, and recovery restarts standardPlayer
            // whichever player reported the error. The cast assumes the error is an
            // ExoPlaybackException; other errors leave the player stopped.
            @Override
            public void onPlayerError(PlaybackException exoPlaybackException) {
                if (isBehindLiveWindow((ExoPlaybackException) exoPlaybackException)) {
                    if (standardPlayer != null) {
                        releasePlayer(standardPlayer);
                        playStream(standardPlayer);
                    }
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int newPlaybackState) {
                try {
                    playbackState = newPlaybackState;
                    if (newPlaybackState == Player.STATE_READY) {
                        startViewIfNotStarted(playerInfo);
                        playerInfo.isPlaying = true;
                        changeProgressBarVisibility(false);
                    } else if(newPlaybackState == Player.STATE_BUFFERING) {
                        if (DateUtil.getCurrentDateInMillis() - lastBufferingTime > waitTimeout) {
                            lastBufferingTime = DateUtil.getCurrentDateInMillis();
                            changeProgressBarVisibility(true);
                        }
                    } else if (!isJoined && mainPlayerActive && newPlaybackState == Player.STATE_ENDED) {
                        changeProgressBarVisibility(true);

                        // close the screen if the stream is still ended after a minute
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // After 60 s the screen closes only if the last state is still
                                // ENDED, the activity is not already finishing and the main player
                                // has not been released. A restart resets playbackState to -1 and
                                // releasePlayer nulls the player, so either one cancels the close.
                                if (playbackState == Player.STATE_ENDED &&
                                        currentActivity != null &&
                                        !currentActivity.isFinishing() &&
                                        LivePlayer.this.standardPlayer != null &&
                                        LivePlayer.this.standardPlayer.player != null) {

                                    currentActivity.finish();
                                }
                            }
                        }, 60000);
                    }
                } catch (Exception ex) {
                    ExceptionHandler.getInstance().handle(ex);
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {

            }
        });
    }

    /**
     * Has no effect for a joined stream or when no activity is set.
     */
    private void changeProgressBarVisibility(boolean value) {
        if (!this.isJoined && this.currentActivity != null) {
            if (value) {
                currentActivity.showProgressBar();
            } else {
                currentActivity.hideProgressBar();
            }
        }
    }

    /**
     * Walks the cause chain of a source error looking for BehindLiveWindowException, meaning
     * playback fell so far behind that the live data it needs is gone; errors of other types
     * return false at once.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Skips a null record or one whose player is already gone, so it can be called repeatedly.
     * stop then release frees the player's resources; nulling player and trackSelector marks the
     * record released, which the close timer and handleAudioOnPlayerEnd check. The view and URL
     * are kept so play can reuse the record.
     */
    private void releasePlayer(PlayerInfo playerInfo) {
        try {
            if (playerInfo != null) {
                if (playerInfo.player != null) {
                    playerInfo.player.stop();
                    playerInfo.player.release();
                    playerInfo.player = null;
                    playerInfo.trackSelector = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Audio is restored before release because handleAudioOnPlayerEnd reads the main player's
     * volume.
     */
    public void doFinishPlayer() {
        handleAudioOnPlayerEnd();
        this.releasePlayer(this.standardPlayer);
        this.releasePlayer(this.joinedPlayer);
    }

    /**
     * Stops only the joined stream and leaves the main player running, then tells the bound
     * broadcaster service the joiner is no longer active.
     */
    public void doFinishJoined() throws Exception {
        this.releasePlayer(this.joinedPlayer);
        if (currentActivity.getBroadcastServiceHandler() != null && currentActivity.getBroadcastServiceHandler().getBroadcasterService() != null) {
            currentActivity.getBroadcastServiceHandler().getBroadcasterService().setJoinerBroadcastingActive(false);
        }
    }

    boolean mainPlayerActive = false;
    /**
     * Clearing mainPlayerActive first keeps an ENDED state during teardown from arming the close
     * timer. The server is told to remove this viewer, and the stream socket is notified, only
     * when the main record had been registered.
     */
    public void doFinish() {
        try {
            mainPlayerActive = false;
            doFinishPlayer();
            if (this.standardPlayer != null && this.standardPlayer.playerAddedToServer) {
                ActivityUtil.getInstance()
                        .getMainActivity()
                        .getDelegator()
                        .getClient()
                        .startAsyncRemoteCallWithProgress(this, RemoteActionTypes.REMOVE_FROM_BROADCASTS, false, "player");
                currentActivity.getBroadcastViewHandler().getBroadcastSocket().notifyStreamDisconnected();
            }
        } catch (Exception ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }

    /**
     * Returns the request path for the remote client. ADD appends the user's sex, the type passed
     * as extraData[0] and a fixed group code; REMOVE appends only the type. Other action types
     * give null, and both handled actions need at least one extraData element.
     */
    @Override
    public String onPreExecute(MainActivity ctx, int actionType, Object... extraData) throws Exception {
        if (actionType == RemoteActionTypes.ADD_TO_BROADCASTS) {
            return StringUtil.getString(R.string.server_broadcast_add) + "?gender=" + UserData.getInstance().getUser().getSex() + "&type=" + extraData[0] + "&groupCode=grpg";
        } else if (actionType == RemoteActionTypes.REMOVE_FROM_BROADCASTS) {
            return StringUtil.getString(R.string.server_broadcast_remove) + "?type=" + extraData[0];
        }

        return null;
    }

    /**
     * On a successful ADD, the reply JSON is parsed into stickers for the view handler and the
     * broadcast data is refreshed. Non-admin users then announce the connection over the stream
     * socket, and again 5000 ms later if the member socket is still not joined to the stream.
     * REMOVE results are not processed here.
     */
    @Override
    public void onPostExecute(MainActivity ctx, int actionType, RemoteResult result) throws Exception {
        if (result.isSuccessful() && actionType == RemoteActionTypes.ADD_TO_BROADCASTS && currentActivity.getBroadcastViewHandler() != null) {
            Sticker[] stickers = JSONToModel.getInstance().toStickers(result.getJson());
            currentActivity.getBroadcastViewHandler().stickersReady(stickers);
            currentActivity.getBroadcastViewHandler().doOnBroadcastDataUpdated();

            if (!UserData.getInstance().getUser().hasAdminRole()) {
                currentActivity.getBroadcastViewHandler().getBroadcastSocket().notifyStreamConnected();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!currentActivity.getBroadcastViewHandler().isMemberSocketConnectedToStream()) {
                            currentActivity.getBroadcastViewHandler().getBroadcastSocket().notifyStreamConnected();
                        }
                    }
                }, 5000);
            }
        }
    }

    /**
     * View id of the player shown last: init sets the main view, initJoined sets the caller's
     * view, and -1 means neither has run.
     */
    int playerViewId = -1;

    public int getPlayerViewId() {
        return playerViewId;
    }

    public void setPlayerViewId(int playerViewId) {
        this.playerViewId = playerViewId;
    }
}
