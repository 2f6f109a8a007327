/*
 * Runs one live video session, either as the broadcaster (type 1) or as a viewer (type 2), and
 * owns everything that session shows and releases. onCreate picks the role from the launch extras.
 * A viewer gets a broadcast taken from a shared map and plays it in a LiveStreamPlayer slot. A
 * broadcaster gets a new Participant built from the account, plus a started and bound
 * BroadcasterService. Both roles build a BroadcastPanel through createController, and the panel
 * handles chat, joiners, games and dialogs, while this activity forwards keyboard, back, result,
 * resume and picture-in-picture events to it. The playerSlots list holds one player per stream id,
 * and getActiveService, getBroadcaster and getSessionHandle pick the streaming source for the
 * role. stopBroadcasting is the single teardown path, reached from both finish and onDestroy, and
 * its destroyed flag makes sure its body runs at most once.
 */
package com.mobile.eris.activity;

import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.base2.TaskCallback;
import app.broadcast.BroadcastAnnouncement;
import app.broadcast.BroadcastChatController;
import app.broadcast.BroadcastJoinerManager;
import app.broadcast.BroadcastListController;
import app.broadcast.BroadcastMessageHandler;
import app.broadcast.BroadcastPanel;
import app.broadcast.BroadcastStateHandler;
import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.DeferredAction;
import app.broadcast.NextMatchController;
import app.broadcast.DialogConfirmListener;
import app.broadcast.FacePanel;
import app.broadcast.GameHelper;
import app.broadcast.LiveBroadcaster;
import app.broadcast.LiveStreamPlayer;
import app.broadcast.MirrorFrameProcessor;
import app.broadcast.BroadcastLayoutState;
import app.broadcast.VideoState;
import app.broadcast.ViewUpdateTask;
import app.broadcast.conference.ConferenceManager;
import app.broadcast.game.BroadcastWordGame;
import app.broadcast2.BroadcastController;
import app.galrovex.GalroVexController;
import app.call.ActionDispatcher;
import app.call2.RtcManager;
import app.chat.image.FileUploader;
import app.chat.image.LocalPhotoPicker;
import app.conference.ConferenceRegistry;
import app.dialogs.NotificationHelper;
import drawing.DrawingController;
import app.effect.LiveSession;
import app.effect.SessionHandle;
import app.storage.ImageLoader;
import app.player.PlayerSession;
import app.sticker.CameraHolder;
import app.ui.BroadcastViewState;
import app.ui.EmoticonPanel;
import app.ui.ReactionEmojiDialog;
import app.util.ActionClickListener;
import app.util.ActionHandler;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import animation.reaction.BroadcastEffects;

import android.app.Activity;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.android.eris.R;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.broadcast.BroadcastScreenSharingService;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.drawing.PaintView;
import com.mobile.eris.model.MediaItem2;
import com.mobile.eris.model.MediaItemList;
import com.mobile.eris.model.Participant;
import com.seu.magicfilter.base.GraphicFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import net.ossrs.yasea.SrsPublisher;

public class LiveVideoBroadcastActivity extends BaseActivity {

    /**
     * Static so it outlives the instance: it is set to the current time in milliseconds after
     * finish completes, and it is cleared to null when a new instance is created.
     */
    public static Long finishTimestamp;
    /**
     * Copied from the RtcManager generation in onCreate; in RTMP mode stopBroadcasting passes it
     * to ConferenceRegistry.release.
     */
    public int memberId;
    public BroadcasterService broadcasterService;
    /**
     * For broadcaster sessions, getActiveService reads the service from this handler; while it is
     * null, that lookup returns null and onResume does not call onStreamResumed.
     */
    public BroadcastStateHandler serviceConnection;
    public BroadcastPanel broadcastController;
    public CallbackTask liveSessionHelper;
    /**
     * Taken from the MEMBER_BROADCAST_TYPE extra: 1 builds the broadcaster session, 2 builds the
     * viewer session, and any other value only sets the layout.
     */
    public int broadcastType;
    /**
     * The service that getActiveService returns for every type except 1; onResume unpauses its
     * publisher, and stopBroadcasting stops its streaming.
     */
    public BroadcasterService secondaryBroadcaster;
    public MirrorFrameProcessor frameContext;
    public BroadcastScreenSharingService screenSharingService;
    /**
     * Set to true on the first entry into picture-in-picture and never reset here; once set,
     * onResume refreshes the joiner layout and stopBroadcasting reopens MainActivity.
     */
    public boolean enteredPictureInPicture;
    public LocalPhotoPicker pickerController;
    public LiveBroadcaster defaultSession;
    public Handler mainHandler;
    public Participant broadcastModel;
    /**
     * Copied from the broadcast model in setupLayout; it chooses the conference registry as the
     * session source and triggers the registry release on stop.
     */
    public boolean isRtmpMode;
    /**
     * Makes onResume try to acquire the wake lock only on the first resume, even if that attempt
     * throws.
     */
    public boolean resumedOnce;
    /**
     * Raw list of LiveStreamPlayer entries, each keyed by its streamId; the lookup methods cast
     * its elements to that type.
     */
    public final ArrayList playerSlots = new ArrayList<>();
    /**
     * Set to true in the finally block of stopBroadcasting, so later calls skip the teardown body
     * and createController does nothing.
     */
    public boolean destroyed = false;
    public boolean finishing = false;
    /**
     * Holds the flag given to the last stopBroadcasting call: true when the call came from
     * onDestroy, false when it came from finish.
     */
    public boolean stopRequested = false;
    public FileUploader imagePicker = null;
    public BroadcastRecorderService recorderService = null;
    /**
     * Time of the last picture-in-picture change that was accepted; the 200 ms debounce compares
     * against it.
     */
    public Long lastPipToggleTime = null;
    /**
     * Built on the first enterPip call and then reused, so every later entry keeps the aspect
     * ratio measured the first time.
     */
    public PictureInPictureParams.Builder pipParamsBuilder = null;
    public boolean inPictureInPicture = false;
    public boolean pipRequested = false;
    /** Live options the panel reads: face filters hidden from the bottom menu, the freezing option offered. */
    public boolean faceFiltersDisabled;
    public boolean freezeModeEnabled;
    /**
     * While true, the next onResume skips resuming the stream and leaves the flag set; onPause
     * clears it.
     */
    public boolean resumeSuppressed = false;
    /**
     * Passed to bindService when the broadcaster service starts.
     */
    public final BroadcastServiceConnection serviceConnectionListener = new BroadcastServiceConnection(this);

    /**
     * Reads the mirror container from the MainActivity held as the CallbackTask singleton's
     * payload, not from this activity; enterPip refuses to run while that container is visible.
     */
    public static boolean isMirrorViewVisible() {
        return ((MainActivity) CallbackTask.getInstance().payload).findViewById(R.id.broadcast_player_mirror_view_parent).getVisibility() == View.VISIBLE;
    }

    /**
     * Uses the active service's serviceHelper when there is one; otherwise it falls back to a
     * LiveBroadcaster created once and kept in defaultSession, so the result is never null.
     */
    public final LiveBroadcaster getBroadcaster() {
        BroadcasterService activeService = getActiveService();
        LiveBroadcaster broadcaster;
        if (activeService != null) {
            broadcaster = activeService.serviceHelper;
        } else {
            broadcaster = null;
        }
        if (broadcaster == null) {
            if (this.defaultSession == null) {
                this.defaultSession = new LiveBroadcaster();
            }
            broadcaster = this.defaultSession;
        }
        return broadcaster;
    }

    /**
     * In RTMP mode the handle comes from the conference registry's current session; otherwise it
     * comes from the broadcaster's texture interceptor session, which is cast to LiveSession.
     */
    public final SessionHandle getSessionHandle() {
        if (this.isRtmpMode) {
            return ConferenceRegistry.getInstance().getCurrentSession();
        }
        return ((LiveSession) getBroadcaster().textureInterceptor.session).getHandle();
    }

    /**
     * Creates the main-looper handler on first use; the delayed restore, view-update and joiner
     * tasks all run through this handler.
     */
    public final Handler getMainHandler() {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(getMainLooper());
        }
        return this.mainHandler;
    }

    /**
     * Attaches an ActionHandler to the current session handle the first time and reuses it
     * afterwards; returns null when there is no session handle.
     */
    public final ActionHandler getSourceListener() {
        SessionHandle sessionHandle = getSessionHandle();
        if (sessionHandle != null) {
            if (sessionHandle.actionHandler == null) {
                ActionHandler actionHandler = new ActionHandler(3);
                actionHandler.target = sessionHandle;
                sessionHandle.actionHandler = actionHandler;
            }
            return sessionHandle.actionHandler;
        }
        return null;
    }

    /**
     * Linear search of the slots by stream id, returning the first match or null. The id must be
     * non-null because equals is called on it.
     */
    public final LiveStreamPlayer selectAdInProgress(Long l) {
        ArrayList slots = this.playerSlots;
        if (slots.size() > 0) {
            for (LiveStreamPlayer livePlayerHelper : (ArrayList<LiveStreamPlayer>) slots) {
                if (l.equals(livePlayerHelper.streamId)) {
                    return livePlayerHelper;
                }
            }
        }
        return null;
    }

    /**
     * The do-while either stops at the slot whose streamId equals the participant's profile id, or
     * sets the slot to null once the iterator runs out. A new slot is appended only when nothing
     * matched. setup runs in both cases, so a second call for the same participant reconfigures
     * the existing player instead of adding a duplicate. Failures are reported and not rethrown.
     */
    public final void addOrUpdateSlot(Participant participant, ActionDispatcher actionDispatcher) {
        ArrayList slots = this.playerSlots;
        try {
            Iterator it = slots.iterator();
            LiveStreamPlayer livePlayerHelper;
            do {
                if (!it.hasNext()) {
                    livePlayerHelper = null;
                    break;
                }
                livePlayerHelper = (LiveStreamPlayer) it.next();
            } while (!livePlayerHelper.streamId.equals(participant.getProfileId()));
            if (livePlayerHelper == null) {
                livePlayerHelper = new LiveStreamPlayer();
                slots.add(livePlayerHelper);
            }
            livePlayerHelper.setup(this, participant, actionDispatcher);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The pending slot's player and session override the active slot's. When a PlayerSession
     * exists, its muted flag decides; otherwise a player at volume 0 counts as muted. Example:
     * active player at volume 0.5 and pending holder muted gives true. An unknown stream, no
     * player at all, or an exception gives false.
     */
    public final boolean isSlotMuted(Long l) {
        try {
            LiveStreamPlayer livePlayerHelper = selectAdInProgress(l);
            if (livePlayerHelper != null) {
                VideoState activeSlot = livePlayerHelper.activeSlot;
                Player player;
                PlayerSession playerSession;
                if (activeSlot != null) {
                    player = activeSlot.player;
                    playerSession = activeSlot.holder;
                } else {
                    player = null;
                    playerSession = null;
                }
                VideoState pendingSlot = livePlayerHelper.pendingSlot;
                if (pendingSlot != null) {
                    player = pendingSlot.player;
                    playerSession = pendingSlot.holder;
                }
                if (playerSession != null) {
                    if (!playerSession.muted) {
                        return false;
                    }
                } else {
                    if (player == null) {
                        return false;
                    }
                    if (player.getVolume() != 0.0f) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return false;
    }

    /**
     * With force the given color is applied directly. Otherwise it is applied only when the chat
     * grid wrapper has no background; when there is one, the semi-transparent black color is used
     * instead so the bar matches it.
     */
    public final void updateNavigationBarColor(int color, boolean force) {
        if (force) {
            changeNavigationBarColor(color);
            return;
        }
        if (findViewById(R.id.broadcast_chat_grid_wrapper).getBackground() == null) {
            changeNavigationBarColor(color);
            return;
        }
        changeNavigationBarColor(R.color.black_transparent_level2_3);
    }

    /**
     * Passes the flag to toggleMute on every slot; after a speech-recognition result,
     * onActivityResult calls this with false.
     */
    public final void setAllSlotsVisible(boolean z) {
        for (LiveStreamPlayer livePlayerHelper : (ArrayList<LiveStreamPlayer>) this.playerSlots) {
            livePlayerHelper.toggleMute(z);
        }
    }

    /**
     * True in RTMP mode, or when the device settings enable streaming.
     */
    public final boolean isLiveSourceActive() {
        return this.isRtmpMode || SessionState.DEFAULT.settings.getDevice().isStreamingEnabled();
    }

    /**
     * Starts the viewer session. It creates a slot for the broadcast's profile id, fills the
     * active VideoState with the stream URL and credentials for the stream key, binds the player
     * view and starts playback. An empty stream key falls back to the profile id as text, for
     * example 42 becomes "42".
     */
    public final void startSlotPlayback() {
        LiveStreamPlayer livePlayerHelper = new LiveStreamPlayer();
        this.playerSlots.add(livePlayerHelper);
        Participant model = this.broadcastModel;
        livePlayerHelper.playStarted = false;
        livePlayerHelper.streamId = model.getProfileId();
        livePlayerHelper.activity = this;
        (livePlayerHelper.activeSlot = new VideoState()).streamId = model.getProfileId();
        livePlayerHelper.activeSlot.model = model;
        if (AppUtils.isEmpty(model.getStreamKey())) {
            model.setStreamKey(String.valueOf(model.getProfileId()));
        }
        VideoState activeSlot = livePlayerHelper.activeSlot;
        SessionState sessionState = SessionState.DEFAULT;
        activeSlot.url = sessionState.settings.getDevice().getStreamPath(model.getStreamKey());
        livePlayerHelper.activeSlot.streamCredentials = sessionState.settings.getDevice().getStreamCredentials(model.getStreamKey());
        livePlayerHelper.activeSlot.view = findViewById(R.id.broadcast_player_view);
        model.setView(livePlayerHelper.activeSlot.view);
        livePlayerHelper.startPlayback(livePlayerHelper.activeSlot);
        // Shows the in-progress overlay with the broadcaster's photo. A failure here is reported
        // but does not stop the controller from being created below.
        try {
            RelativeLayout relativeLayout = (RelativeLayout) livePlayerHelper.activity.findViewById(R.id.broadcast_inprogress_layout);
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnClickListener(new ActionClickListener(11));
            ImageView imageView = (ImageView) livePlayerHelper.activity.findViewById(R.id.broadcast_progress_profile_photo);
            ImageViewObserver imageViewObserver = (ImageViewObserver) livePlayerHelper.activity.findViewById(R.id.broadcast_progress_background_photo);
            imageViewObserver.setImageChangeListener(new BroadcastAnnouncement(livePlayerHelper, imageView, 8));
            ((MainActivity) CallbackTask.getInstance().payload).getClass();
            ((ImageLoader) MainActivity.appComponents.imageLoader).loadUrl(model.getPhotoUrl(), "mobileApp=true", imageViewObserver, "loadAsBitmap");
            ProgressBar progressBar = (ProgressBar) livePlayerHelper.activity.findViewById(R.id.broadcast_progressbar);
            // Marked as reconnecting before the progress thread starts, so that thread sees the
            // slot as still connecting.
            livePlayerHelper.reconnecting = true;
            new Thread(new DeferredAction(livePlayerHelper, progressBar, 8)).start();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // Must run before the chat send below, because it is what assigns broadcastController.
        createController();
        Long broadcastId = this.broadcastModel.getId();
        // A pending chat message for this broadcast is stored in the shared owner map under the
        // broadcast id as text; it is removed here so it is sent only once.
        String str = (String) ((HashMap) CallbackTask.getInstance().owner).get(String.valueOf(broadcastId));
        if (str != null) {
            ((HashMap) CallbackTask.getInstance().owner).remove(String.valueOf(broadcastId));
        }
        livePlayerHelper.activity.broadcastController.messageHandler.sendChatMessage(str);
        // Schedules a view update on the slot 5000 ms after playback starts.
        livePlayerHelper.activity.getMainHandler().postDelayed(new ViewUpdateTask(livePlayerHelper, 0), 5000L);
    }

    /**
     * Stops broadcasting with the flag false before the activity finishes, then records
     * finishTimestamp. The later onDestroy call to stopBroadcasting finds destroyed already set
     * and skips the teardown.
     */
    @Override
    public final void finish() {
        try {
            stopBroadcasting(false);
            setResult(Activity.RESULT_OK, new Intent());
            super.finish();
            finishTimestamp = DateUtils.currentTimeMillis();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Dispatches on the request code, where result code -1 is RESULT_OK. Any exception in a branch
     * is reported and the result is dropped.
     */
    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        try {
            int i3 = 0;
            MediaItem2[] mediaItems = null;
            // Speech-recognition result: the first candidate is placed in the message input, the
            // panel switches to text mode, and focus is requested on the input. Slots are toggled
            // with false whatever the result code.
            if (i == 14) {
                if (i2 == -1 && intent != null) {
                    ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
                    if (stringArrayListExtra != null && stringArrayListExtra.size() > 0) {
                        BroadcastPanel broadcastPanel = this.broadcastController;
                        String str = stringArrayListExtra.get(0);
                        TextView textView = broadcastPanel.messageInput;
                        if (textView != null) {
                            textView.setText(str);
                            broadcastPanel.voiceInputActive = false;
                            broadcastPanel.inputFocusPending = true;
                            broadcastPanel.setTextMessageMode(null, true);
                            broadcastPanel.messageInput.requestFocus();
                        }
                    }
                }
                setAllSlotsVisible(false);
            } else if (i == 24) {
                // Picked photos: the paths are extracted through the picker's uploader and saved
                // as media under the picker's type and session key.
                if (i2 == -1 && this.pickerController != null) {
                    if (this.screenSharingService == null) {
                        this.screenSharingService = new BroadcastScreenSharingService(this);
                    }
                    LocalPhotoPicker localPhotoPicker = this.pickerController;
                    if (localPhotoPicker.uploader == null) {
                        localPhotoPicker.uploader = new FileUploader();
                    }
                    String[] extractPaths = localPhotoPicker.uploader.extractPaths(this, intent);
                    if (extractPaths != null && extractPaths.length > 0) {
                        LocalPhotoPicker photoPicker = this.pickerController;
                        photoPicker.getClass();
                        try {
                            MediaItemList savedItems = app.util3.AppUtils.saveMediaFiles(photoPicker.activity, extractPaths, photoPicker.mediaType, photoPicker.sessionKey);
                            // While the picker is pending, the return value of showLocalPhotos
                            // decides whether it stays pending. Otherwise the saved items are
                            // copied into an array for the listener, which receives null when
                            // nothing was saved. In both cases the first photo is selected
                            // afterwards.
                            if (photoPicker.isPending) {
                                photoPicker.isPending = !photoPicker.showLocalPhotos(savedItems);
                            } else if (savedItems != null) {
                                List items = savedItems.getItems();
                                if (items != null) {
                                    mediaItems = new MediaItem2[items.size()];
                                    for (int i4 = 0; i4 < items.size(); i4++) {
                                        mediaItems[i4] = (MediaItem2) items.get(i4);
                                    }
                                }
                                photoPicker.listener.onItemsChanged(mediaItems);
                            }
                            photoPicker.onPhotoSelected(0);
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                    }
                }
            } else if (i == 22) {
                if (i2 == -1) {
                    if (this.imagePicker == null) {
                        this.imagePicker = new FileUploader();
                    }
                    // Picked image for the drawing canvas. A result without "|" is ignored, and
                    // nothing is done when the paint view has no controller.
                    String result = this.imagePicker.collectUris(this, intent);
                    // the picked file path is the part before the first "|"
                    if (result != null && result.indexOf("|") != -1) {
                        String path = result.substring(0, result.indexOf("|"));
                        DrawingController drawingController = ((PaintView) findViewById(R.id.broadcast_paintview)).canvasController;
                        if (drawingController != null) {
                            try {
                                Bitmap bitmap = com.mobile.eris.activity.ImageLoader.loadCachedBitmap(1200, path);
                                drawingController.canvas.setCanvasBackground(bitmap);
                            } catch (Exception e2) {
                                CrashReporter.instance.reportSafely(e2, true);
                            }
                        }
                    }
                }
            } else if (i == 19) {
                if (i2 == -1) {
                    // Screen capture granted. On API 29 and later the grant is handed to a
                    // foreground service through resultCode and data extras, and a running
                    // instance is stopped first so it restarts with the new grant. On older
                    // versions an in-process service starts the projection directly. In both cases
                    // the panel is told that capture started.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (AppHelper.isServiceRunning(this, BroadcastScreenSharingService.class) && this.screenSharingService != null
                                && AppHelper.isServiceRunning(this, BroadcastScreenSharingService.class)) {
                            stopService(new Intent(this, BroadcastScreenSharingService.class));
                        }
                        Intent intent2 = new Intent(this, BroadcastScreenSharingService.class);
                        intent2.putExtra("resultCode", i2);
                        intent2.putExtra("data", intent);
                        startForegroundService(intent2);
                    } else {
                        if (this.screenSharingService == null) {
                            this.screenSharingService = new BroadcastScreenSharingService(this);
                        }
                        this.screenSharingService.startProjection(i2, intent);
                    }
                    this.broadcastController.onScreenCaptureStarted();
                }
            } else if (i == 20) {
                if (i2 == -1) {
                    // Recording grant, handled the same way as screen capture: a foreground
                    // service on API 29 and later, otherwise a lazily created in-process recorder
                    // that receives the result code and data before startRecording.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (AppHelper.isServiceRunning(this, BroadcastRecorderService.class) && this.recorderService != null
                                && AppHelper.isServiceRunning(this, BroadcastRecorderService.class)) {
                            stopService(new Intent(this, BroadcastRecorderService.class));
                        }
                        Intent intent3 = new Intent(this, BroadcastRecorderService.class);
                        intent3.putExtra("resultCode", i2);
                        intent3.putExtra("data", intent);
                        startForegroundService(intent3);
                    } else {
                        if (this.recorderService == null) {
                            BroadcastRecorderService service = new BroadcastRecorderService();
                            service.activity = this;
                            this.recorderService = service;
                        }
                        BroadcastRecorderService broadcastRecorderService = this.recorderService;
                        broadcastRecorderService.resultCode = i2;
                        broadcastRecorderService.resultData = intent;
                        broadcastRecorderService.startRecording();
                    }
                }
            } else if (i == 12) {
                // Refreshes the emoticon groups in the top bar whatever the result code, but only
                // when the view state and its top bar exist.
                EmoticonPanel sessionHelper = this.broadcastController.getSessionHelper();
                BroadcastViewState broadcastViewState = sessionHelper.broadcastState;
                if (broadcastViewState != null) {
                    RelativeLayout relativeLayout = broadcastViewState.topBar;
                    if (relativeLayout != null) {
                        sessionHelper.populateGroups(relativeLayout, null, this);
                    }
                }
            } else if (i == 30 && i2 == -1) {
                // Picked face models are saved under the face-model media type with a fresh
                // session id. mergeFaceModels receives null when nothing was saved.
                String[] paths = FileUploader.instance.extractPaths(this, intent);
                if (paths != null && paths.length > 0) {
                    FacePanel faceMaskPanel = this.broadcastController.getFaceMaskPanel();
                    faceMaskPanel.getClass();
                    try {
                        if (paths.length > 0) {
                            MediaItemList savedItems = app.util3.AppUtils.saveMediaFiles(faceMaskPanel.activity, paths, "media_type_face_model",
                                    app.util3.AppUtils.buildSessionId("media_type_face_model"));
                            if (savedItems != null && savedItems.getItems() != null && savedItems.getItems().size() > 0) {
                                List items = savedItems.getItems();
                                if (items != null) {
                                    mediaItems = new MediaItem2[items.size()];
                                    for (; i3 < items.size(); i3++) {
                                        mediaItems[i3] = (MediaItem2) items.get(i3);
                                    }
                                }
                            }
                            faceMaskPanel.mergeFaceModels(mediaItems);
                        }
                    } catch (Exception e3) {
                        CrashReporter.instance.reportSafely(e3, true);
                    }
                }
            }
        } catch (Exception e4) {
            CrashReporter.instance.reportSafely(e4, true);
        }
    }

    /**
     * The panel handles the back press first. If it does not consume it, a viewer who has not
     * joined leaves at once. An owner or joined participant with a connected service is asked to
     * confirm ending the stream. Anyone else gets the default back behaviour.
     */
    @Override
    public final void onBackPressed() {
        try {
            BroadcastPanel broadcastPanel = this.broadcastController;
            if (broadcastPanel == null) {
                super.onBackPressed();
                return;
            }
            if (!broadcastPanel.handleBackPress()) {
                if (!this.broadcastController.isOwner() && !this.broadcastController.joinerManager.isParticipantJoined(SessionState.DEFAULT.account.getAccountId())) {
                    super.onBackPressed();
                    return;
                }
                BroadcasterService activeService = getActiveService();
                if (activeService != null && activeService.serviceHelper.connected) {
                    showEndBroadcastDialog(this.broadcastController.isOwner());
                    return;
                }
                super.onBackPressed();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Without the MEMBER_BROADCAST_TYPE extra the activity shows an error and finishes. With it,
     * the screen is kept on, the layout is set, and the session for type 1 or 2 is built.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            this.destroyed = false;
            finishTimestamp = null;
            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("MEMBER_BROADCAST_TYPE")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.broadcastType = getIntent().getExtras().getInt("MEMBER_BROADCAST_TYPE");
                setContentView(R.layout.activity_live_video_broadcast);
                this.memberId = RtcManager.getInstance().generation;
                int type = this.broadcastType;
                if (type == 2) {
                    // A viewer's broadcast is read from the shared owner map under "BROADCAST", so
                    // whoever opens this screen must have placed it there.
                    this.broadcastModel = (Participant) ((HashMap) CallbackTask.getInstance().owner).get("BROADCAST");
                    setupLayout();
                    startSlotPlayback();
                } else if (type == 1) {
                    (this.broadcastModel = new Participant()).setStreamType(0);
                    this.broadcastModel.setOrientation(0);
                    SessionState sessionState = SessionState.DEFAULT;
                    // A missing profile or profile id gives the broadcast id 0.
                    if (sessionState.account.getProfile() != null && sessionState.account.getProfile().getId() != null) {
                        this.broadcastModel.setId(sessionState.account.getProfile().getId());
                    } else {
                        this.broadcastModel.setId(0L);
                    }
                    this.broadcastModel.setCreatedAt(DateUtils.currentTimestamp());
                    this.broadcastModel.setUserId(sessionState.account.getAccountId());
                    this.broadcastModel.setOwnerId(sessionState.account.getAccountId());
                    this.broadcastModel.setAccount(sessionState.account);
                    this.broadcastModel.setProtocol(getIntent().getExtras().getInt("BROADCASTING_PROTOCOL", 0));
                    setupLayout();
                    createController();
                    getBroadcaster().attachActivity(this, false, false);
                    Participant model = this.broadcastModel;
                    CallbackTask callbackTask = new CallbackTask(9);
                    callbackTask.owner = this;
                    callbackTask.helper = model;
                    this.liveSessionHelper = callbackTask;
                    try {
                        // A running BroadcasterService is stopped and then started again as a
                        // foreground service. It is bound with flags 0, so the binding itself does
                        // not create the service.
                        boolean isServiceRunning = AppHelper.isServiceRunning(this, BroadcasterService.class);
                        Intent intent = new Intent(this, BroadcasterService.class);
                        if (isServiceRunning) {
                            stopService(intent);
                        }
                        startForegroundService(intent);
                        bindService(new Intent(this, BroadcasterService.class), this.serviceConnectionListener, 0);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    this.liveSessionHelper.loadProfileImage();
                }
                changeNavigationBarColor(R.color.full_transparent);
            } else {
                showSnackBar("Live Stream Error");
                finish();
            }
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }

    /**
     * Teardown with the flag true; it runs its body only if finish has not already done so.
     */
    @Override
    public final void onDestroy() {
        stopBroadcasting(true);
        super.onDestroy();
    }

    /**
     * Closes at most one thing per call: the reaction emoji dialog if it is showing, else the
     * word-game dialog if it is showing, else the keyboard-driven layout when the session view is
     * not active.
     */
    @Override
    public final void onHideKeyboard() {
        super.onHideKeyboard();
        BroadcastPanel broadcastPanel = this.broadcastController;
        if (broadcastPanel != null) {
            try {
                BroadcastController faceMaskHelper = broadcastPanel.faceMaskHelper;
                if (faceMaskHelper != null) {
                    Dialog dialog = ((ReactionEmojiDialog) faceMaskHelper.holder).alertDialog;
                    if (dialog != null && dialog.isShowing()) {
                        ReactionEmojiDialog reactionEmojiDialog = (ReactionEmojiDialog) broadcastPanel.faceMaskHelper.holder;
                        Dialog dialog2 = reactionEmojiDialog.alertDialog;
                        if (dialog2 != null && dialog2.isShowing()) {
                            reactionEmojiDialog.alertDialog.dismiss();
                            return;
                        }
                        return;
                    }
                }
                Dialog wordGameDialog = broadcastPanel.getPrivateRequestHelper().state.bannerView;
                if (wordGameDialog != null && wordGameDialog.isShowing()) {
                    BroadcastWordGame broadcastWordGame = broadcastPanel.getPrivateRequestHelper().state;
                    Dialog gameDialog = broadcastWordGame.bannerView;
                    if (gameDialog != null && gameDialog.isShowing()) {
                        broadcastWordGame.bannerView.dismiss();
                        return;
                    }
                } else {
                    BroadcastViewState viewState = broadcastPanel.getSessionHelper().broadcastState;
                    // A missing view state counts as inactive.
                    if (viewState != null ? !viewState.active : true) {
                        if (broadcastPanel.keyboardShown) {
                            BroadcastJoinerManager broadcastJoinerManager = broadcastPanel.joinerManager;
                            ArrayList arrayList = broadcastJoinerManager.participants;
                            // Joiners are re-laid out only when there are more than two
                            // participants.
                            if (arrayList != null && arrayList.size() > 2) {
                                broadcastJoinerManager.relayoutJoiners(true, true);
                            }
                            broadcastPanel.setKeyboardVisible(false);
                            broadcastPanel.getPrivateRequestHelper().setGameViewHidden(false);
                            broadcastPanel.shiftDialogs(false);
                        }
                        broadcastPanel.setTextMessageMode(Boolean.FALSE, false);
                        return;
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * Clears resume suppression and posts the restore task 10 ms after pausing.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.resumeSuppressed = false;
        getMainHandler().postDelayed(new LiveVideoRestoreTask(this, 0), 10L);
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean z, Configuration configuration) {
        try {
            // ignore mode changes that arrive within 200 ms of the previous one
            if (this.lastPipToggleTime == null || DateUtils.currentTimeMillis() - this.lastPipToggleTime > 200L) {
                this.lastPipToggleTime = DateUtils.currentTimeMillis();
                super.onPictureInPictureModeChanged(z, configuration);
                this.inPictureInPicture = z;
                if (z) {
                    // Only entering sets this flag, so leaving picture-in-picture keeps it true.
                    this.enteredPictureInPicture = true;
                }
                this.broadcastController.updateLayoutVisibility(z);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Resumes the stream unless resume is suppressed. A state handler resumes with the broadcast
     * type; without one, a non-broadcaster unpauses the secondary service's publisher.
     */
    @Override
    public final void onResume() {
        try {
            super.onResume();
            this.pipRequested = false;
            if (!this.resumeSuppressed) {
                BroadcastStateHandler stateHandler = this.serviceConnection;
                if (stateHandler != null) {
                    stateHandler.onStreamResumed(this.broadcastType);
                } else if (this.broadcastType != 1) {
                    BroadcasterService service = this.secondaryBroadcaster;
                    if (service != null) {
                        SrsPublisher publisher = service.serviceHelper.publisher;
                        if (publisher != null) {
                            publisher.setActivityPaused(false);
                        }
                    }
                }
                this.resumeSuppressed = false;
            }
            BroadcastChatController chatController = this.broadcastController;
            if (chatController != null) {
                Participant participant = chatController.broadcast;
                if (participant != null) {
                    NotificationHelper notificationHelper = NotificationHelper.INSTANCE;
                    Long broadcasterId = participant.getProfileId();
                    // If a notification for this broadcaster is active, a broadcast asks the
                    // notification service to cancel it, with the profile id sent as text.
                    if (NotificationHelper.isNotificationActive(this, broadcasterId)) {
                        Intent intent = new Intent();
                        intent.setAction("com.mobile.eris.service.NotificationServiceAction");
                        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        intent.putExtra("task", "cancelBroadcasting");
                        intent.putExtra("profileId", String.valueOf(broadcasterId));
                        sendBroadcast(intent);
                    }
                }
            }
            // When a viewer's player view has no player attached, the mirror is hidden.
            if (this.broadcastType == 2) {
                View findViewById = findViewById(R.id.broadcast_player_view);
                if (findViewById != null && findViewById instanceof StyledPlayerView && ((StyledPlayerView) findViewById).getPlayer() == null) {
                    BroadcastPanel broadcastPanel = this.broadcastController;
                    if (broadcastPanel != null) {
                        BroadcastLayoutState mirrorViewController = broadcastPanel.layoutState;
                        if (mirrorViewController != null) {
                            mirrorViewController.hideMirror(true);
                        }
                    }
                }
            }
            BroadcastChatController controller = this.broadcastController;
            if (controller != null) {
                BroadcastJoinerManager broadcastJoinerManager = controller.viewerList;
                if (broadcastJoinerManager != null) {
                    LiveVideoBroadcastActivity liveVideoBroadcastActivity = broadcastJoinerManager.activity;
                    if (liveVideoBroadcastActivity.enteredPictureInPicture) {
                        liveVideoBroadcastActivity.getMainHandler().post(new BroadcastTaskRunnable(broadcastJoinerManager, 2));
                    }
                    this.broadcastController.joinerManager.refreshJoiners();
                }
                if (this.broadcastController.getPrivateRequestHelper().isGameRunning()) {
                    BroadcastWordGame broadcastWordGame = this.broadcastController.getPrivateRequestHelper().state;
                    if (broadcastWordGame.ended) {
                        Point screenSize = AppUtils.getScreenSize(broadcastWordGame.activity);
                        View contentView = broadcastWordGame.rootLayout;
                        // The word-game panel is laid out again when its root is narrower than 60%
                        // of the screen; on a 1080-pixel-wide screen, any width below 648 triggers
                        // it.
                        if (contentView != null && contentView.getMeasuredWidth() < screenSize.x * 0.6) {
                            broadcastWordGame.layoutPanel();
                        }
                    }
                }
            }
            try {
                if (!this.resumedOnce) {
                    TaskCallback.EMPTY.acquireWakeLock(this);
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            } finally {
                // Set in finally, so a failed wake-lock attempt is not retried on later resumes.
                this.resumedOnce = true;
            }
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }

    /**
     * Skipped while the word-game or emoji dialog is showing. On the first show, the keyboard
     * height is stored as dialogYOffset and the joiners, game view and dialogs are shifted.
     * keyboardShown is then set so repeat calls skip that shift. Text mode is entered unless a
     * voice result already set input focus.
     */
    @Override
    public final void onShowKeyboard(int i) {
        super.onShowKeyboard(i);
        BroadcastPanel broadcastPanel = this.broadcastController;
        if (broadcastPanel != null) {
            try {
                Dialog dialog = broadcastPanel.getPrivateRequestHelper().state.bannerView;
                if (!(dialog != null && dialog.isShowing())) {
                    BroadcastController faceMaskHelper = broadcastPanel.faceMaskHelper;
                    if (faceMaskHelper != null) {
                        Dialog emojiDialog = ((ReactionEmojiDialog) faceMaskHelper.holder).alertDialog;
                        if (emojiDialog != null && emojiDialog.isShowing()) {
                            return;
                        }
                    }
                    if (!broadcastPanel.keyboardShown) {
                        broadcastPanel.dialogYOffset = i;
                        BroadcastJoinerManager broadcastJoinerManager = broadcastPanel.joinerManager;
                        ArrayList arrayList = broadcastJoinerManager.participants;
                        if (arrayList != null && arrayList.size() > 2) {
                            broadcastJoinerManager.relayoutJoiners(false, true);
                        }
                        broadcastPanel.setKeyboardVisible(true);
                        broadcastPanel.getPrivateRequestHelper().setGameViewHidden(true);
                        broadcastPanel.shiftDialogs(true);
                    }
                    broadcastPanel.keyboardShown = true;
                    if (!broadcastPanel.inputFocusPending) {
                        broadcastPanel.setTextMessageMode(Boolean.TRUE, true);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * Stopping while in picture-in-picture finishes the activity, and finishing stops the
     * broadcast.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (this.inPictureInPicture) {
            finish();
        }
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Records whether picture-in-picture was actually entered; onResume clears this.
        this.pipRequested = enterPip();
    }

    /**
     * For a non-RTMP broadcast, the surface, player and three join views are removed. The children
     * of live_video_layout_rtmp are then moved to the front of the view group. They are detached
     * first because a view may have only one parent. They are inserted at index 0 in reverse
     * order, so children A, B, C end up as A, B, C ahead of the existing views.
     */
    public final void setupLayout() {
        if (!this.broadcastModel.isRtmp()) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.live_video_view);
            viewGroup.removeView(viewGroup.findViewById(R.id.broadcast_surface_view));
            viewGroup.removeView(viewGroup.findViewById(R.id.broadcast_player_view));
            viewGroup.removeView(viewGroup.findViewById(R.id.broadcast_player_join_view1));
            viewGroup.removeView(viewGroup.findViewById(R.id.broadcast_player_join_view2));
            viewGroup.removeView(viewGroup.findViewById(R.id.broadcast_player_join_view3));
            ViewGroup viewGroup2 = (ViewGroup) getLayoutInflater().inflate(R.layout.live_video_layout_rtmp, null);
            ArrayList arrayList = new ArrayList<>();
            for (int i = 0; i < viewGroup2.getChildCount(); i++) {
                arrayList.add(viewGroup2.getChildAt(i));
            }
            viewGroup2.removeAllViews();
            for (int size = arrayList.size() - 1; size >= 0; size--) {
                viewGroup.addView((View) arrayList.get(size), 0);
            }
        }
        this.isRtmpMode = this.broadcastModel.isRtmp();
    }

    /**
     * The capture intent returns through request code 19; any failure is shown as a toast and
     * reported.
     */
    public final void requestScreenCapture() {
        try {
            startActivityForResult(((MediaProjectionManager) getSystemService("media_projection"))
                    .createScreenCaptureIntent(), 19);
        } catch (Throwable e) {
            showToast(e.getMessage());
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The owner flag travels with the confirm listener. The dialog is not shown once the activity
     * is finishing.
     */
    public final void showEndBroadcastDialog(boolean z) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedDialog);
            builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new DialogConfirmListener(2, this, z))
                    .setNegativeButton(AppUtils.getString(R.string.general_no), new DialogDismissListener(5));
            builder.setMessage(AppUtils.getString(R.string.broadcast_stream_end_ask));
            if (!isFinishing()) {
                builder.create().show();
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Delegates to captureFrame on the first slot with this stream id. A null id, no matching
     * slot, or an exception gives false.
     */
    public final boolean applySlotAudio(Long l, boolean z, AsyncCallback callback2) {
        if (l != null) {
            try {
                for (LiveStreamPlayer livePlayerHelper : (ArrayList<LiveStreamPlayer>) this.playerSlots) {
                    if (l.equals(livePlayerHelper.streamId)) {
                        return livePlayerHelper.captureFrame(z, callback2);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
        return false;
    }

    /**
     * Does nothing after teardown has started or when there is no broadcast model. Otherwise it
     * builds a fresh panel and its helpers and stores it even if setup throws partway, so
     * broadcastController can hold a partly initialised panel.
     */
    public final void createController() {
        if (!this.destroyed && !this.finishing) {
            Participant model = this.broadcastModel;
            if (model != null) {
                int type = this.broadcastType;
                BroadcastPanel broadcastPanel = new BroadcastPanel();
                broadcastPanel.retryCount = 0;
                broadcastPanel.initialized = false;
                broadcastPanel.currentMessage = null;
                broadcastPanel.messages = new ArrayList<>();
                broadcastPanel.viewers = new ArrayList<>();
                // pendingQueue and screenStack are the same Stack, so a push through either name
                // is seen through the other.
                broadcastPanel.pendingQueue = broadcastPanel.screenStack = new Stack<>();
                broadcastPanel.selectedViewer = null;
                broadcastPanel.autoScroll = true;
                broadcastPanel.lastMessage = null;
                broadcastPanel.chatEnabled = true;
                broadcastPanel.inputFocusPending = false;
                broadcastPanel.pendingRequest = null;
                broadcastPanel.activeDialog = null;
                broadcastPanel.cameraHolder = null;
                // camRequests and joinRequests share one list, in the same way.
                broadcastPanel.camRequests = broadcastPanel.joinRequests = new ArrayList<>();
                broadcastPanel.gifts = new ArrayList<>();
                broadcastPanel.reactions = new ArrayList<>();
                broadcastPanel.maxVisibleMessages = 5;
                broadcastPanel.maxJoinRequests = 7;
                broadcastPanel.muted = false;
                broadcastPanel.paused = false;
                broadcastPanel.unreadCount = 0;
                broadcastPanel.headerView = null;
                broadcastPanel.footerView = null;
                broadcastPanel.overlayView = null;
                broadcastPanel.commentsView = null;
                broadcastPanel.viewerListView = null;
                broadcastPanel.likeAnimation = null;
                broadcastPanel.layoutState = null;
                broadcastPanel.timerTask = null;
                broadcastPanel.dialogYOffset = -1;
                broadcastPanel.layoutMode = 1;
                broadcastPanel.pendingAction = null;
                try {
                    broadcastPanel.broadcast = model;
                    broadcastPanel.activity = this;
                    broadcastPanel.mainActivity = (MainActivity) CallbackTask.getInstance().payload;
                    broadcastPanel.limit = type;
                    // effects and messageSender share one BroadcastEffects, and messageHandler and
                    // requestManager share one handler.
                    broadcastPanel.effects = broadcastPanel.messageSender = new BroadcastEffects(this);
                    broadcastPanel.messageHandler = broadcastPanel.requestManager = new BroadcastMessageHandler(this, broadcastPanel);
                    // the guest queue and next-match state the panel reads as requestState / getConnection()
                    broadcastPanel.requestState = new NextMatchController(this, broadcastPanel);
                    broadcastPanel.initViews();
                    // Type 1 builds the broadcaster views; type 2 builds the viewer views and
                    // shows the broadcast description.
                    if (type == 1) {
                        broadcastPanel.setupBroadcasterViews();
                        broadcastPanel.setViewerMode(false);
                    } else if (type == 2) {
                        broadcastPanel.setupViewerViews();
                        broadcastPanel.setViewerMode(true);
                        broadcastPanel.updateDescription(null, model.getDescription());
                    }
                    broadcastPanel.joinerManager = broadcastPanel.viewerList = new BroadcastJoinerManager(this, broadcastPanel);
                    broadcastPanel.giftView = getLayoutInflater().inflate(R.layout.broadcast_gift_view, null);
                    Long roomId = model.getRoomId();
                    broadcastPanel.giftController = broadcastPanel.userStore = new GalroVexController(this, roomId);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                this.broadcastController = broadcastPanel;
            }
        }
    }

    /**
     * Removes every slot whose streamId matches, releasing its pending slot first. Removing
     * through the iterator avoids a ConcurrentModificationException during the loop.
     */
    public final void removeSlot(Long l) {
        ArrayList slots = this.playerSlots;
        try {
            if (!slots.isEmpty()) {
                Iterator it = slots.iterator();
                while (it.hasNext()) {
                    LiveStreamPlayer livePlayerHelper = (LiveStreamPlayer) it.next();
                    Long streamId = livePlayerHelper.streamId;
                    if (streamId != null && streamId.equals(l)) {
                        livePlayerHelper.releaseSlot(livePlayerHelper.pendingSlot, true);
                        it.remove();
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Refused after teardown, while already in picture-in-picture, or while the mirror view is
     * visible. The aspect ratio is width to width times 1.5 rounded, so a 720-pixel width gives
     * 720:1080. Returns the system result, or false on exception.
     */
    public final boolean enterPip() {
        try {
            if (!this.destroyed && !this.inPictureInPicture && !isMirrorViewVisible()) {
                if (this.pipParamsBuilder == null) {
                    this.pipParamsBuilder = new PictureInPictureParams.Builder();
                    View findViewById = findViewById(R.id.live_video_view);
                    Rational rational = new Rational(findViewById.getMeasuredWidth(),
                            (int) Math.round(findViewById.getMeasuredWidth() * 1.5));
                    this.pipParamsBuilder.setAspectRatio(rational).build();
                }
                return enterPictureInPictureMode(this.pipParamsBuilder.build());
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return false;
    }

    /**
     * Runs the teardown body only while destroyed is false. finishing is set first so
     * createController stops building panels. The order is: conference view, players, MainActivity
     * reopened after picture-in-picture, stream end, services, effects, camera, chat worker,
     * mirror, game, cache, audio mode. The finally block marks the activity destroyed even if a
     * step throws.
     */
    public final void stopBroadcasting(boolean z) {
        try {
            if (!this.destroyed) {
                this.stopRequested = z;
                this.finishing = true;
                if (this.broadcastController != null && this.broadcastController.getConferenceManager().conferenceEnabled) {
                    this.broadcastController.getConferenceManager().hideConferenceView(false);
                }
                for (LiveStreamPlayer livePlayerHelper : (ArrayList<LiveStreamPlayer>) this.playerSlots) {
                    livePlayerHelper.release();
                }
                if (this.enteredPictureInPicture) {
                    CallbackTask.getInstance().openActivity(this, MainActivity.class);
                }
                BroadcastStateHandler stateHandler = this.serviceConnection;
                if (stateHandler != null) {
                    stateHandler.onStreamEnded(z);
                }
                CallbackTask callbackTask = this.liveSessionHelper;
                if (callbackTask != null) {
                    callbackTask.stopBroadcastService(this);
                }
                BroadcasterService service = this.secondaryBroadcaster;
                if (service != null) {
                    service.serviceHelper.stopStreaming(true, z);
                }
                BroadcastChatController chatController = this.broadcastController;
                if (chatController != null) {
                    BroadcastEffects broadcastEffects = chatController.messageSender;
                    if (broadcastEffects != null) {
                        broadcastEffects.release();
                    }
                }
                BroadcastPanel broadcastPanel = this.broadcastController;
                if (broadcastPanel != null) {
                    CameraHolder cameraHolder = broadcastPanel.cameraHolder;
                    if (cameraHolder != null) {
                        cameraHolder.release(true);
                    }
                }
                BroadcastChatController controller = this.broadcastController;
                if (controller != null) {
                    try {
                        // The running flag is cleared before the interrupt, so the worker sees the
                        // stop whichever way it wakes.
                        controller.threadRunning = false;
                        Thread thread = controller.worker;
                        if (thread != null) {
                            thread.interrupt();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    BroadcastLayoutState mirrorViewController = this.broadcastController.layoutState;
                    if (mirrorViewController != null) {
                        mirrorViewController.hideMirror(false);
                    }
                    if (this.broadcastController.getPrivateRequestHelper().isGameRunning()) {
                        this.broadcastController.getPrivateRequestHelper().onRoundEnd(1, false);
                    }
                    GameHelper gameHelper = this.broadcastController.getPrivateRequestHelper().gameHandler;
                    if (gameHelper != null) {
                        gameHelper.releaseGame();
                    }
                    this.broadcastController.getClass();
                    BroadcastPanel.clearLiveCache();
                    AudioManager audioManager = (AudioManager) getSystemService("audio");
                    // Audio left in MODE_IN_COMMUNICATION (3) is returned to MODE_NORMAL (0).
                    if (audioManager.getMode() == 3) {
                        audioManager.setMode(0);
                    }
                }
                BroadcastScreenSharingService broadcastScreenSharingService = this.screenSharingService;
                if (broadcastScreenSharingService != null) {
                    // Sharing is stopped in-process first; the foreground service is then stopped
                    // if it is still running.
                    broadcastScreenSharingService.stopSharing(true);
                    if (this.screenSharingService != null && AppHelper.isServiceRunning(this, BroadcastScreenSharingService.class)) {
                        stopService(new Intent(this, BroadcastScreenSharingService.class));
                    }
                }
                BroadcastRecorderService broadcastRecorderService = this.recorderService;
                if (broadcastRecorderService != null) {
                    broadcastRecorderService.stopRecording();
                    if (this.recorderService != null && AppHelper.isServiceRunning(this, BroadcastRecorderService.class)) {
                        stopService(new Intent(this, BroadcastRecorderService.class));
                    }
                }
                ConferenceRegistry.getController().reset();
                if (this.isRtmpMode) {
                    ConferenceRegistry.getInstance().release(this.memberId, z);
                }
                super.hideKeyboard(null);
            }
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        } finally {
            BroadcastListController.isPlaying = false;
            this.destroyed = true;
        }
    }

    /**
     * On first use it needs an active service, because it reads that service's preview size. The
     * processor is then cached with that preview size and screen size.
     */
    public final MirrorFrameProcessor getFrameContext() {
        if (this.frameContext == null) {
            MirrorFrameProcessor frameProcessor = new MirrorFrameProcessor();
            frameProcessor.frame = new GraphicFrame();
                        frameProcessor.activity = this;
            frameProcessor.previewSize = getActiveService().serviceHelper.getPreviewSize();
            frameProcessor.screenSize = AppUtils.getScreenSize(this);
            this.frameContext = frameProcessor;
        }
        return this.frameContext;
    }

    /**
     * Broadcasters get the state handler's service, or null when there is no handler. Every other
     * type gets the secondary broadcaster.
     */
    public final BroadcasterService getActiveService() {
        if (this.broadcastType == 1) {
            BroadcastStateHandler stateHandler = this.serviceConnection;
            if (stateHandler == null) {
                return null;
            }
            return stateHandler.service;
        }
        return this.secondaryBroadcaster;
    }
}
