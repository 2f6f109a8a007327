package app.broadcast;

import app.ui.GiftListCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.DefaultLivePlaybackSpeedControl;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.Profile;
import com.mobile.eris.model.ServerResponse;

import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.call.ActionDispatcher;
import app.call2.StreamSession;
import app.chat.request.ResponseHandler;
import app.conference.ConferenceRegistry;
import app.player.PlayerSession;
import app.storage.ImageLoader;
import app.ui.StickerManager;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.PurchaseCallback;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.TreeMap;

/// LiveStreamPlayer
/// ----------------
/// Plays the stream of a broadcast participant inside a
/// {@link LiveVideoBroadcastActivity}.  In RTMP mode the stream is rendered
/// through an RTC renderer, otherwise through an {@link ExoPlayer}.  The
/// player also adjusts audio settings and requests the gift lists of the
/// broadcast.
public final class LiveStreamPlayer implements ResponseHandler {
    /// Request code for loading the gift lists.
    private static final int BROADCAST_GIFT_LIST = 89;
    /// Request code for removing a broadcast.
    private static final int BROADCAST_GIFT_REMOVE = 90;

    /// Volume Adjusted
    /// ---------------
    /// Set once the voice call volume has been aligned with the music volume,
    /// so the alignment happens only once.
    public static boolean volumeAdjusted = false;
    /// Shared Cookie Manager
    /// ----------------------
    /// This {@link CookieManager} is used to retain cookies across instances of
    /// this class.
    public static CookieManager sharedCookieManager;
    /// Player Delay
    /// -------------
    /// Delay, in milliseconds, before the buffering indicator is updated again.
    public final Long delayMs = 2000L;
    /// Audio Mode
    /// ----------
    /// The audio mode restored by {@link #restoreAudio}.
    public final int audioMode = AudioManager.MODE_INVALID;
    /// Backup Volume
    /// -------------
    /// The volume recorded before muting, or -1 when none was recorded.
    public float savedVolume = -1;
    /// Active Slot
    /// -----------
    /// The {@link VideoState} that is currently shown, if any.
    public VideoState activeSlot = null;
    /// Pending Slot
    /// ------------
    /// The {@link VideoState} created by {@link #setup}.
    public VideoState pendingSlot = null;
    /// Context
    /// -------
    /// This field references the {@link LiveVideoBroadcastActivity} on which
    /// playback will be presented.
    public LiveVideoBroadcastActivity activity;
    /// Streamer Identifier
    /// --------------------
    /// Identifier of the participant whose stream is played.
    public Long streamId;
    /// Attached
    /// --------
    /// Set by {@link #setup} once a participant has been attached.
    public boolean attached;
    /// Reconnecting
    /// ------------
    /// Cleared when the player is released or the broadcast is shown.
    public boolean reconnecting;

    /// Timestamps
    /// ----------
    /// Times recorded when this player was created.
    public Long lastPlayTime = DateUtils.now();
    public Long lastStopTime = DateUtils.now();
    /// Ready Flag
    /// ----------
    /// Set when playback has been started for a player that is not attached.
    public boolean playStarted;
    /// Last Index
    /// ----------
    /// Reset to -1 whenever a player is initialized.
    public int lastIndex = -1;
    /// Broadcast Starting
    /// ------------------
    /// Guards {@link #requestGiftDialog} so it runs only once.
    public boolean broadcastStarting = false;

    /// Event Subscription
    /// ------------------
    /// This instance is set in {@link #setup} and it is used to dispatch
    /// events to that instance.
    public ActionDispatcher callback = null;
    /// Execution Lock
    /// --------------
    public final Object lock = new Object();

    /// Update Player Display Status
    /// ----------------------------
    /// Hides the buffering indicator of the active slot's player view.  If a
    /// delay is requested and the slot is prepared, the update is posted again
    /// after {@link #delayMs}.
    /// @param player -- The player whose active slot is updated.
    /// @param delayed -- Whether the update may be postponed.
    public static void updateBuffering(final LiveStreamPlayer player, final boolean delayed) {
        // Only players that are not attached get this update. Attached players return without
        // effect.
        if (!player.attached) {
            final VideoState slot = player.activeSlot;
            if (slot == null || slot.view == null || player.activity == null ||
                slot.model.isHidden()) {
                return;
            }

            // While the slot is prepared, a delayed request is re-posted on the activity's handler
            // instead of hiding the indicator now.
            if (delayed && slot.prepared) {
                player.activity.getMainHandler().postDelayed(new ViewUpdateTask(player, 1), player.delayMs);
            } else {
                final View playerView = slot.view;
                ((StyledPlayerView) playerView).setShowBuffering(StyledPlayerView.SHOW_BUFFERING_NEVER);
            }
        }
    }

    /// Create Player
    /// -------------
    /// This creates an {@link ExoPlayer} instance for the passed context and
    /// stream URL.
    /// @param activity -- A loaded presentation context.
    /// @param renderersFactory -- A factory that allows instance creation.
    /// @param url -- The URL of the stream.
    /// @return A configured {@link ExoPlayer} for live-stream playback.
    public static ExoPlayer createPlayer(
        final Context activity,
        final DefaultRenderersFactory renderersFactory,
        final String url
    ) {
        final Uri uri = Uri.parse(url);
        final MediaItem mediaItem = new MediaItem.Builder().setUri(uri).build();
        final com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory httpDataSourceFactory =
            new com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory();

        final DefaultMediaSourceFactory mediaSourceFactory =
            new DefaultMediaSourceFactory(httpDataSourceFactory);
        final MediaSource mediaSource = mediaSourceFactory.createMediaSource(mediaItem);
        final ExoPlayer player =
            new ExoPlayer
                .Builder(activity, renderersFactory, mediaSourceFactory)
                .setLivePlaybackSpeedControl(
                    new DefaultLivePlaybackSpeedControl.Builder().build())
                .setLoadControl(
                    new DefaultLoadControl
                            .Builder()
                            .setBufferDurationsMs(
                                100, 200, 100, 100).build())
                .build();
        // The media source comes from the same factory that the builder got, so both use
        // StreamDataSourceFactory for HTTP loading.
        player.setMediaSource(mediaSource);
        // Playback starts as soon as prepare() in initPlayer brings the player to the ready state,
        // with no further call.
        player.setPlayWhenReady(true);
        return player;
    }

    /// Capture Frame
    /// -------------
    /// This method captures an image of the current slot's video view, then
    /// passes the resulting image to the given {@link AsyncCallback#onSuccesfull}
    /// instance.
    /// @param halfRes -- Reduce the resolution by half.
    /// @param callback -- Callback to process the final image.
    /// @return Whether the callback will be called.
    public final boolean captureFrame(final boolean halfRes, final AsyncCallback callback) {
        // When no slot is active, the frame is taken from the pending slot.
        VideoState activeSlot = this.activeSlot;
        if (activeSlot == null) {
            activeSlot = this.pendingSlot;
        }

        if (activeSlot != null && !activeSlot.model.isHidden() && activeSlot.view != null) {
            View playerView = activeSlot.model.getView();
            Bitmap bitmap = null;
            // A StyledPlayerView is captured through its inner video surface, and a
            // CustomSurfaceViewRenderer is used directly. Any other view is dropped, which makes
            // the method return false.
            if (playerView instanceof StyledPlayerView) {
                playerView = ((StyledPlayerView) playerView).getVideoSurfaceView();
            } else if (!(playerView instanceof CustomSurfaceViewRenderer)) {
                playerView = null;
            }

            final Point displaySize = AppUtils.getScreenSize(activity);
            // The bitmap size comes from the screen, not from the view. For example, 1080x2340
            // becomes 540x1170 at half resolution.
            final int width = halfRes ? displaySize.x / 2 : displaySize.x;
            final int height = halfRes ? displaySize.y / 2 : displaySize.y;

            if (playerView instanceof SurfaceView) {
                final SurfaceView surfaceView = (SurfaceView) playerView;
                final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final boolean isValid = surfaceView.getHolder().getSurface().isValid();
                // PixelCopy needs a valid surface. Its result arrives on the main looper through
                // PixelCopycat, so true is returned before the callback runs.
                if (isValid) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    final PixelCopy.OnPixelCopyFinishedListener pixelCopyListener = result -> callback.onSuccesfull(result == PixelCopy.SUCCESS ? frame : null);
                    PixelCopy.request(surfaceView, frame, pixelCopyListener, handler);
                    return true;
                } else {
                    //  Fall back to reading the pixels of the current GL surface.
                    final Point point = AppUtils.getScreenSize((MainActivity) CallbackTask.getInstance().mainActivity);
                    // This path reads from whatever GL context is current on the calling thread.
                    // If anything throws, the callback still runs, with a null bitmap.
                    try {
                        final IntBuffer intBuffer = IntBuffer.allocate(point.x * point.y);
                        GLES20.glReadPixels(0, 0, point.x, point.y, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
                        final int[] flipped = new int[point.x * point.y];
                        int[] pixels = intBuffer.array();
                        for (int i = 0; i < point.y; i++) {
                            for (int j = 0; j < point.x; j++) {
                                // GL rows start at the bottom, so row i moves to row height - 1 -
                                // i. With a height of 4, row 0 becomes row 3.
                                flipped[(point.y - i - 1) * point.x + j] = pixels[i * point.x + j];
                            }
                        }

                        bitmap = Bitmap.createBitmap(flipped, point.x, point.y, Bitmap.Config.ARGB_8888);
                    } catch(Exception e){
                        CrashReporter.instance.reportSafely(e, false);
                    }
                    callback.onSuccesfull(bitmap);
                    return true;
                }
            } else if (playerView instanceof TextureView) {
                // getBitmap returns null when the texture is not yet available. In that case
                // nothing is delivered and the method returns false.
                final Bitmap frame = ((TextureView) playerView).getBitmap(width, height);
                if (frame != null) {
                    callback.onSuccesfull(frame);
                    return true;
                }
            }
        }

        return false;
    }

    /// Release
    /// -------
    /// Stops playback, restores the audio settings and releases both slots.
    public final void release() {
        // Each step has its own try block, so a failed status send does not stop the audio restore
        // and slot release.
        try {
            // playStarted is cleared before anything that can throw.
            playStarted = false;

            try {
                if (activeSlot != null) {
                    final BroadcastMessageHandler notifier = activity.broadcastController.messageHandler;
                    notifier.sendCommand(notifier.broadcastView.broadcast.getBroadcastId(), "", 402);
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, false);
            }

            try {
                reconnecting = false;
                restoreAudio();
                releaseSlot(activeSlot, true);
                releaseSlot(pendingSlot, true);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /// Restore Audio
    /// -------------
    /// Restores the volume recorded before muting and, if an audio mode was
    /// recorded, the speakerphone routing and that audio mode.
    public final void restoreAudio() {
        if (this.savedVolume != -1) {
            try {
                // The saved volume is applied only while the player is muted, so an unmuted player
                // keeps its current level.
                if (activeSlot != null && activeSlot.player != null && activeSlot.player.getVolume() == 0) {
                    activeSlot.player.setVolume(this.savedVolume);
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
                // A failure here returns early and skips the audio mode and speaker routing below.
                return;
            }
        }

        if (this.audioMode == AudioManager.MODE_INVALID) {
            return;
        }

        try {
            final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            final boolean headsetOn =
                audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
            audioManager.setSpeakerphoneOn(!headsetOn);
            audioManager.setMode(this.audioMode);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /// Save And Boost Volume
    /// ---------------------
    /// Routes audio to the speaker unless a headset is connected.  In RTMP
    /// mode the voice call volume is raised once to match the music volume.
    /// Finally the current music volume is recorded.
    public final void saveAndBoostVolume() {
        try {
            final AudioManager audioManager =
                (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            final boolean headsetOn =
                audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
            audioManager.setSpeakerphoneOn(!headsetOn);

            final boolean isActive = audioManager.isMusicActive();
            boolean hasVoiceEngine = false;

            if (activity.playerSlots != null) {
                try {
                    if (activity.playerSlots.size() > 0) {
                        for (final Object item : activity.playerSlots) {
                            final LiveStreamPlayer playerSlot = (LiveStreamPlayer) item;
                            if (playerSlot.activeSlot != null && playerSlot.activeSlot.player != null
                                || playerSlot.pendingSlot != null && playerSlot.pendingSlot.player != null) {
                                    hasVoiceEngine = true;
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
            }

            // volumeAdjusted is static and is set before the volumes are read. The alignment
            // therefore happens at most once per process, even if a later step fails.
            if (activity.isRtmpMode && !volumeAdjusted) {
                volumeAdjusted = true;
                final int streamTypeVolume = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(
                    AudioManager.STREAM_MUSIC
                );
                final int streamTypeVoiceCallVolume = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(
                    AudioManager.STREAM_VOICE_CALL
                );
                // The voice call volume is only ever raised, never lowered.
                if (streamTypeVolume > streamTypeVoiceCallVolume) {
                    final int streamTypeMaxVolume =
                        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(
                            AudioManager.STREAM_MUSIC);
                    final int streamTypeVoiceCallMaxVolume =
                        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(
                            AudioManager.STREAM_VOICE_CALL);
                    // The music level is scaled into the voice call range. For example, music 10
                    // of max 15 with voice max 5 gives a ratio of 0.333 and a voice level of
                    // round(3.33) = 3. The flag 0 changes the volume without showing any UI.
                    final double ratio = (double)
                        streamTypeVoiceCallMaxVolume / streamTypeMaxVolume;
                    audioManager.setStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        (int)Math.round(streamTypeVolume * ratio),
                        0
                    );
                }
            }

            this.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    ///  Set Up
    ///  ------
    ///  Attaches the given participant to a new pending slot and starts its
    ///  playback.
    ///  @param activity -- Context for creating a new stream player.
    ///  @param participant -- The participant whose stream is played.
    ///  @param callback -- Receiver of the player's events.
    public final void setup(
        LiveVideoBroadcastActivity activity,
        Participant participant,
        ActionDispatcher callback
    ) {
        // The participant is recorded as attached before anything can fail, so updateBuffering and
        // initPlayer treat this player as attached from now on.
        attached = true;
        this.activity = activity;
        // releaseSlot clears the callback field whenever it releases an ExoPlayer, so the new
        // callback must be assigned after this call, or it would be wiped.
        releaseSlot(pendingSlot, false);
        streamId = participant.getId();
        this.callback = callback;
        pendingSlot = new VideoState();
        pendingSlot.streamId = participant.getId();
        VideoState slot = pendingSlot;
        slot.model = participant;
        slot.view = participant.getView();
        // An empty name is replaced by the participant id, so the title is never formatted from an
        // empty name.
        if (AppUtils.isEmpty(participant.getName())) {
            participant.setName(String.valueOf(participant.getId()));
        }
        pendingSlot.url = participant.getStreamUrl();
        pendingSlot.title = participant.getName();
        // Marking the new slot as ended keeps requestGiftDialog from requesting gift lists for
        // attached participants, because it only requests them for slots that are not ended.
        slot.ended = true;
        startPlayback(slot);
    }

    /// Toggle Mute
    /// -----------
    /// Mutes or unmutes the current slot, through its RTC audio track when it
    /// has one, otherwise through its ExoPlayer instance.
    /// @param mute -- {@code true} to mute and unmute otherwise.
    public final void toggleMute(final boolean mute) {
        // The pending slot takes precedence over the active slot whenever it exists.
        ExoPlayer player = activeSlot != null ? activeSlot.player : null;
        PlayerSession holder = activeSlot != null ? activeSlot.holder : null;
        player = pendingSlot != null ? pendingSlot.player : player;
        holder = pendingSlot != null ? pendingSlot.holder : holder;

        if (holder != null) {
            if (mute) {
                final AudioManager audioManager =
                    (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                // Muting through the RTC track saves the current music stream index so it can be
                // restored on unmute.
                this.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            }

            PurchaseCallback.getBillingInstance().setTrackVolume(activity,
                holder.audioTrack,
                AudioManager.STREAM_MUSIC,
                mute ? 0 : Math.round(savedVolume)
            );
        } else if (player != null) {
            if (mute) {
                // For an ExoPlayer the saved value is the player's own volume, from 0 to 1.
                // Unmuting does nothing if no volume was saved (-1).
                savedVolume = player.getVolume();
                player.setVolume(0);
            } else if (savedVolume != -1) {
                player.setVolume(savedVolume);
            }
        }
    }

    /// Apply Visibility
    /// ----------------
    /// Hides or shows the pending slot's view and detaches or attaches its
    /// player.
    /// @param invisible -- Whether the content should be hidden.
    public final void applyVisibility(final boolean invisible) {
        try {
            pendingSlot.model.setHidden(invisible);
            if (invisible) {
                pendingSlot.view.setVisibility(View.GONE);
                if (!activity.isRtmpMode) {
                    ((StyledPlayerView) pendingSlot.view).setPlayer(null);
                }
            } else {
                pendingSlot.view.setVisibility(View.VISIBLE);
                pendingSlot.view.setKeepScreenOn(true);
                if (!activity.isRtmpMode) {
                    ((StyledPlayerView) pendingSlot.view).setPlayer(pendingSlot.player);
                    // A player detached while hidden keeps its old position. Seeking to the
                    // default position jumps back to the live edge instead of replaying stale
                    // content.
                    pendingSlot.player.seekToDefaultPosition();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /// Start Playback
    /// --------------
    /// Releases the given slot, installs the shared cookie manager when not in
    /// RTMP mode, shows the slot's view and initializes its player.
    /// @param videoState -- The slot to play.
    public final void startPlayback(VideoState videoState) {
        try {
            // Releasing first means a replayed slot never keeps its previous ExoPlayer or RTC
            // connection alongside the new one.
            releaseSlot(videoState, true);
            if (!activity.isRtmpMode) {
                if (sharedCookieManager == null) {
                    sharedCookieManager = new CookieManager();
                    sharedCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
                }

                // CookieHandler's default is process-wide. The single static manager is installed
                // once and reused, so cookies carry over between players and streams.
                if (CookieHandler.getDefault() != sharedCookieManager) {
                    CookieHandler.setDefault(sharedCookieManager);
                }
            }

            if (!videoState.model.isHidden()) {
                videoState.view.setVisibility(View.VISIBLE);
                videoState.view.setKeepScreenOn(true);
            }

            saveAndBoostVolume();
            initPlayer(videoState);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /// Initialize Player
    /// -----------------
    /// In RTMP mode this attaches an RTC renderer, otherwise it constructs an
    /// {@link ExoPlayer} instance for the {@link VideoState} passed and
    /// prepares it.
    /// @param videoState -- The slot to play.
    public final void initPlayer(VideoState videoState) {
        try {
            // lastIndex goes back to -1 for each newly initialized player.
            lastIndex = -1;

            if (activity.isRtmpMode) {
                initRtcRenderer(videoState);
            } else {
                videoState.player = createPlayer(
                    activity, new AudioRenderersFactory(this, activity), videoState.url);

                if (videoState.view != null) {
                    ((StyledPlayerView) videoState.view).setPlayer(videoState.player);
                }

                // Listeners are added before prepare() so no state change of the new player is
                // missed.
                videoState.player.addListener(new PlayerStateListener(this, videoState));
                if (callback != null) {
                    // Playing-state analytics are only wired up when a callback receiver exists.
                    videoState.player.addAnalyticsListener(new PlayingChangedListener(this));
                }

                videoState.player.prepare();
            }

            // playStarted only marks players that are not attached.
            if (!attached) {
                playStarted = true;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /// Initialize RTC Renderer
    /// -----------------------
    /// This method connects an RTC stream to the slot's custom renderer.
    /// @param slot -- Slot for which rendering will be accomplished.
    public final void initRtcRenderer(VideoState slot) {
        try {
            // The slot's view must be a CustomSurfaceViewRenderer in RTMP mode. Any other view
            // throws here, and the exception is only reported.
            CustomSurfaceViewRenderer renderer = (CustomSurfaceViewRenderer)slot.view;
            // Attached participants connect without stream details. Otherwise the shared
            // "RTC_EXT_CONN" entry is used and must hold a StreamSession.
            StreamSession streamerDetail = attached ? null :
                (StreamSession)
                    ((HashMap<Object, Object>)
                        CallbackTask.getInstance().sharedObjects).get("RTC_EXT_CONN");
            // The holder is stored on the slot within the same expression, so attachView and
            // toggleMute can reach the connection later.
            PlayerSession session = slot.holder = ConferenceRegistry.getInstance()
                .connect(streamerDetail, renderer,
                    slot,
                    new BroadcastAnnouncement(this, slot, 9)
                );
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /// Release Slot
    /// ------------
    /// Releases the resources of the given {@link VideoState}: the RTC
    /// connection in RTMP mode, otherwise its {@link ExoPlayer}.
    /// @param slot -- The slot to release.
    /// @param stillDisposing -- Passed on to the RTC disconnection.
    public final void releaseSlot(VideoState slot, boolean stillDisposing) {
        if (slot != null) {
            try {
                if (activity.isRtmpMode) {
                    // In RTMP mode the connection is looked up by streamId, not by the slot, so
                    // either slot passed here drops the same stream.
                    ConferenceRegistry.getInstance().disconnect(streamId, stillDisposing);
                } else if (slot.player != null) {
                    // A failing stop() is only reported, so release() still runs and the player is
                    // not leaked.
                    try {
                        slot.player.stop();
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, false);
                    }

                    slot.player.release();
                    slot.player = null;
                    slot.view = null;
                    this.callback = null;
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    /// Attach View
    /// -----------
    /// Moves the current stream to the given view.
    /// @param view -- The view to attach the current stream.
    public final void attachView(final View view) {
        if (activity.isRtmpMode) {
            if (activeSlot != null) {
                activeSlot.holder.setRenderer((CustomSurfaceViewRenderer) view);
            } else if (pendingSlot != null) {
                pendingSlot.holder.setRenderer((CustomSurfaceViewRenderer) view);
            }
        } else {
            // At least one slot must be set here. In RTMP mode the chosen slot also needs a
            // connected holder.
            VideoState slot = activeSlot != null ? activeSlot : pendingSlot;
            if (slot.view instanceof StyledPlayerView) {
                ((StyledPlayerView) slot.view).setPlayer(null);
            }

            ((StyledPlayerView) view).setPlayer(slot.player);
            slot.view = view;
        }
    }

    /// Request Gift Dialog
    /// -------------------
    /// Hides the progress layout once and, for a slot that has not yet done
    /// so, requests the gift lists of the broadcast.
    /// @param slot -- The slot that is shown.
    public final void requestGiftDialog(VideoState slot) {
        // The controller is created on demand. If it is still missing afterwards, nothing happens.
        if (activity.broadcastController == null) {
            activity.createController();
        }

        // broadcastStarting is set once per player, so later calls neither hide the layout again
        // nor request gifts again.
        if (activity.broadcastController != null && !broadcastStarting) {
            broadcastStarting = true;
            reconnecting = false;
            activity.findViewById(R.id.broadcast_inprogress_layout).setVisibility(View.GONE);

            try {
                // Gifts are requested only for an unattached, not-yet-ended slot while a slot is
                // active. Marking the slot ended stops a second request for it.
                if (!attached && !slot.ended && activeSlot != null) {
                    slot.ended = true;
                    ((ImageLoader) ((MainActivity) CallbackTask.getInstance().mainActivity).managers.requestLoader).execute(
                        this,
                        BROADCAST_GIFT_LIST,
                        false,
                        "player");
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * Only successful gift-list responses are handled, and only while a broadcast controller
     * exists. All other responses are ignored.
     */
    @Override
    public final void onPostExecute(MainActivity caller, final int callId, ServerResponse response) throws org.json.JSONException {
        if (response.isSuccessful() && callId == BROADCAST_GIFT_LIST && activity.broadcastController != null) {
            final TreeMap giftGroups = app.security.AppUtils.parseGroups(response.getData());
            final Profile[] standardGifts;
            final Profile[] jsonGifts;
            final Profile[] svgaGifts;
            if (giftGroups != null) {
                standardGifts = (Profile[]) giftGroups.get(StickerManager.STANDARD_GROUP_KEY);
                jsonGifts = (Profile[]) giftGroups.get(StickerManager.JSON_GROUP_KEY);
                svgaGifts = (Profile[]) giftGroups.get(StickerManager.SVGA_GROUP_KEY);
            } else {
                // A response without parsable groups is handled as if every group were missing.
                standardGifts = svgaGifts = jsonGifts = null;
            }
            final GiftListCallback loaderCallback = gifts -> activity.broadcastController.onGiftsChanged();
            if (standardGifts != null) {
                final ImageLoader store = (ImageLoader) MainActivity.managers.storeLoader;
                int totalPrice = 0;
                try {
                    for (final Profile gift : standardGifts) {
                        if (gift.getPrice() != null && AppUtils.isNumeric(gift.getPrice())) {
                            // Non-numeric or missing prices are skipped: "5", "10" and "x" total
                            // 15. If a parse throws, the partial total reached so far is still
                            // stored.
                            totalPrice += Integer.parseInt(gift.getPrice());
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                // The stored total is sent back as totalPrice in the next gift-list request.
                store.putValue("STANDARD_GIFT_TOTAL_PRICE",
                        String.valueOf(totalPrice));
                StickerManager.instance.saveStandardGifts(standardGifts);
                activity.broadcastController.onGiftsChanged();
            } else  if (StickerManager.instance.loadStandardGifts() == null) {
                final Profile standardRequest = new Profile(0);
                standardRequest.setGroupCode(StickerManager.STANDARD_GROUP_KEY);
                StickerManager.instance.loadGroupItems(loaderCallback, standardRequest);
            } else {
                activity.broadcastController.onGiftsChanged();
            }
            if (jsonGifts != null) {
                StickerManager.instance.saveJsonGifts(jsonGifts);
                activity.broadcastController.onGiftsChanged();
            } else if (StickerManager.instance.loadJsonGifts() == null) {
                final Profile jsonRequest = new Profile(0);
                jsonRequest.setGroupCode(StickerManager.JSON_GROUP_KEY);
                StickerManager.instance.loadGroupItems(loaderCallback, jsonRequest);
            } else {
                activity.broadcastController.onGiftsChanged();
            }
            if (svgaGifts != null) {
                StickerManager.instance.saveSvgaGifts(svgaGifts);
                activity.broadcastController.onGiftsChanged();
            } else if (StickerManager.instance.loadSvgaGifts() == null) {
                final Profile svgaRequest = new Profile(0);
                svgaRequest.setGroupCode(StickerManager.SVGA_GROUP_KEY);
                StickerManager.instance.loadGroupItems(loaderCallback, svgaRequest);
            } else {
                activity.broadcastController.onGiftsChanged();
            }
            // This runs once for every successful gift-list response, whichever groups it
            // contained.
            activity.broadcastController.onGiftListLoaded();
        }
    }

    /**
     * Returns the request URL for the call id, or null for ids that are not handled here.
     */
    @Override
    public final String onPreExecute(MainActivity caller, int callId, Object... args) {
        if (callId == BROADCAST_GIFT_LIST) {
            // The three group codes are joined by underscores, followed by the price total stored
            // from the previous response.
            String timeStampResult = "&groupCodes=" +
                StickerManager.STANDARD_GROUP_KEY +
                "_" +
                StickerManager.JSON_GROUP_KEY +
                "_" +
                StickerManager.SVGA_GROUP_KEY +
                "&totalPrice=" + ((ImageLoader) MainActivity.managers.storeLoader)
                    .getValue("STANDARD_GIFT_TOTAL_PRICE");
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_broadcast_add, new Object[0], builder,
                    "?gender=");
            // args[0] is the request type, "player" when sent from requestGiftDialog.
            return builder.append(SessionState.DEFAULT.currentUser.getGender()).append("&type=").append(args[0])
                    .append(timeStampResult).toString();
        } else if (callId == BROADCAST_GIFT_REMOVE) {
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_broadcast_remove, new Object[0], builder,
                    "?type=");
            // For removal, args[0] alone makes up the query value.
            return builder.append(args[0]).toString();
        }
        return null;
    }
}
