/*
 * Runs next-match mode for a live broadcast: the host keeps a queue of viewers who take the camera
 * slot one at a time, and viewers follow the host's private messages. Messages are tag-delimited
 * strings handled by onMessage; the nm_action tag picks the branch, and most actions count only
 * when sent by the broadcast owner. An entry gets position 0 from enqueue, 1 when startNextJoin
 * sends it a joining invite, 2 when startJoin accepts its camera request and makes it
 * queue.current, and 3 from beginJoin while someone is on camera. The first enqueue starts a
 * two-second tick timer, and clearAll cancels it.
 */
package app.broadcast;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;
import com.mobile.eris.profile.UpdateUserFragment;

import app.base2.SessionState;
import app.broadcast.conference.ConferenceManager;
import app.call.CacheFileManager;
import app.story.DeferredTask;
import app.storage.ImageLoader;
import app.ui.CallbackDispatcher;
import app.util.ActionClickListener;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import animation.reaction.BroadcastEffects;
import helpers.ValueUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

public final class NextMatchController {

    public final LiveVideoBroadcastActivity activity;

    /**
     * Built in the constructor with the same activity and panel; sends the queue, choice, camera
     * and join messages.
     */
    public final BroadcastQueueController messenger;

    /**
     * Copied from the panel's isHost at construction; it decides whether this instance manages the
     * queue or only follows it.
     */
    public final boolean isBroadcaster;

    /**
     * Entries in the order they were added. Its current field holds the entry now on camera, and
     * startJoin sets it only while it is null.
     */
    public final HistoryStack queue = new HistoryStack();

    /**
     * Created lazily by showQueueView; set back to null when refreshJoinPanel detaches it outside
     * match mode.
     */
    public View queueView = null;

    /**
     * Preference store that keeps the NEXT_MATCH_NOT_MATCHED_STREAMS id list.
     */
    public final ImageLoader prefs;

    public final BroadcastPanel broadcast;

    /**
     * Created by the first host enqueue and cancelled and nulled by clearAll, so the next enqueue
     * can start a new one.
     */
    public Timer timer;

    public AlertDialog dialog = null;

    /**
     * Starts from the session's configured cost; showViewerPopup sets it to 20 for streams in the
     * not-matched list, and nothing here sets it back.
     */
    public int coinCost = SessionState.DEFAULT.settings.getNextMatchCost();

    /**
     * Last measured top margin for the waiting slot; it is reused while the activity is paused.
     */
    public Integer cachedTopMargin = null;

    /**
     * The join in progress, set by beginJoin. While it is non-null, refreshJoinPanel does nothing.
     * Its view field holds the countdown that cancelCountdown stops.
     */
    public QueueEntry pendingEntry;

    public Long pendingId = null;

    /**
     * Second monitor that beginJoin holds along with the instance monitor.
     */
    public final Object lock = new Object();

    public View waitingView;

    /**
     * Together with queuePosition, places the queue panel; both must be set before showQueueView
     * runs.
     */
    public Point queueSize;

    public Point queuePosition;
    // When the queue tick last told the viewers that the queue is empty (DeferredTask 5).
    public Long lastSync;

    public NextMatchController(LiveVideoBroadcastActivity activity, BroadcastPanel broadcastClient) {
        this.activity = activity;
        this.broadcast = broadcastClient;
        BroadcastQueueController messenger = new BroadcastQueueController();
        messenger.activity = activity;
        messenger.broadcastClient = broadcastClient;
        messenger.isHost = broadcastClient.isHost();
        this.messenger = messenger;
        this.isBroadcaster = broadcastClient.isHost();
        // The app's preference service is cast, so it must be an ImageLoader or the constructor
        // throws.
        this.prefs = (ImageLoader) MainActivity.appServices.preferences;
    }

    /**
     * Adds the queue panel only on the first call, as the bottom child of the broadcast items
     * layout. Later calls keep the panel where it is.
     */
    public static void showQueueView(NextMatchController cont) {
        LiveVideoBroadcastActivity activity2 = cont.activity;
        RelativeLayout broadcastItems = activity2.findViewById(R.id.broadcast_items_layout);
        if (cont.queueView == null) {
            cont.queueView = activity2.getLayoutInflater().inflate(R.layout.broadcast_nextmatch_queue, null).findViewById(R.id.nextmatch_queue_wrapper);
            broadcastItems.addView(cont.queueView, 0);
            // The vertical gap is 15dp for a viewer and 55dp for the host. For example, at 3x
            // density with position y 100 and size y 200, a viewer's panel starts at 345 and the
            // host's at 465.
            int offsetY = AppUtils.dpToPx(activity2, 15);
            cont.queueView.setX((float) (cont.queuePosition.x + AppUtils.dpToPx(activity2, 2)));
            cont.queueView.getLayoutParams().width = cont.queueSize.x;
            if (cont.isBroadcaster) {
                offsetY += AppUtils.dpToPx(activity2, 40);
            }
            cont.queueView.setY((float) (cont.queuePosition.y + cont.queueSize.y + offsetY));
            int[] chatLoc = new int[2];
            activity2.findViewById(R.id.broadcast_chat_grid_wrapper).getLocationOnScreen(chatLoc);
            // The height runs from the panel's top down to the chat grid's on-screen top.
            cont.queueView.getLayoutParams().height = chatLoc[1] - ((int) cont.queueView.getY());
        }
    }

    /**
     * Invites one waiting viewer, only when nobody is on camera. It sends a private joining
     * message with that viewer's profile, then sends the whole queue and returns after that first
     * invite.
     */
    public static void startNextJoin(NextMatchController cont) {
        HistoryStack list = cont.queue;
        if (list.current == null) {
            boolean hasJoining = false;
            int i = 0;
            // An entry at position 1 or 2 blocks a new invite even while current is null, for
            // example an invited viewer who has not yet asked for the camera.
            while (true) {
                if (i >= list.size()) {
                    break;
                }
                QueueEntry item = (QueueEntry) list.get(i);
                if (item.position == 1 || item.position == 2) {
                    hasJoining = true;
                    break;
                } else {
                    i++;
                }
            }
            if (!hasJoining) {
                for (int i2 = 0; i2 < list.size(); i2++) {
                    QueueEntry match = (QueueEntry) list.get(i2);
                    if (match.active && match.position == 0) {
                        match.position = 1;
                        // The entry's userId field receives the current time, not a profile id.
                        match.userId = DateUtils.currentTimeMillis();
                        cont.broadcast.removeCamRequest(match.profile, false, false);
                        try {
                            StringBuffer buffer = new StringBuffer();
                            BroadcastQueueController.appendProfileXml(buffer, match.profile, "joining");
                            cont.messenger.broadcastClient.requestManager.sendPrivateJoin(buffer.toString());
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                        cont.messenger.sendQueue(list);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Puts the file in a Nextmatch folder under the cache storage dir, or in the storage root if
     * that folder cannot be created. The name joins nextmatch_, the id and .jpg, so a null id
     * gives nextmatch_null.
     */
    public static File getNextmatchImageFile(Long localPath) {
        File directory;
        String name = "nextmatch_" + localPath;
        File root = CacheFileManager.getStorageDir();
        File dir = new File(root, "/Nextmatch/");
        if (dir.exists() || dir.mkdirs()) {
            directory = dir;
        } else {
            directory = root;
        }
        return new File(directory, ValueUtils.concat(name, ".jpg"));
    }

    // The more viewers are waiting, the shorter each joiner's turn.
    public final long getRetryDelay() {
        // Counts active entries at position 0 and returns milliseconds: over 10 gives 15000, 6 to
        // 10 gives 30000, 4 or 5 gives 45000, 2 or 3 gives 60000, and 0 or 1 gives 90000. For
        // example, 4 waiting viewers give 45000.
        int count = 0;
        for (int i = 0; i < this.queue.size(); i++) {
            QueueEntry entry = (QueueEntry) this.queue.get(i);
            if (entry.active && entry.position == 0) {
                count++;
            }
        }
        if (count > 10) {
            return 15000;
        }
        if (count > 5) {
            return 30000;
        }
        if (count > 3) {
            return 45000;
        }
        if (count > 1) {
            return 60000;
        }
        return 90000;
    }

    /**
     * Linear search on profile.getId(), not on the entry's userId field; it returns the first
     * match or null. The argument must be non-null because equals is called on it.
     */
    public final QueueEntry findEntry(Long userId) {
        int i = 0;
        while (i < this.queue.size()) {
            QueueEntry item = (QueueEntry) this.queue.get(i);
            if (!userId.equals(item.profile.getId())) {
                i++;
            } else {
                return item;
            }
        }
        return null;
    }

    public final boolean isStreamingNow() {
        // Match mode is the flag that applyState stores on the broadcast.
        return this.broadcast.broadcast.isMatchMode();
    }

    /**
     * Rebuilds the join slot, but does nothing while a join is pending. In match mode it inflates
     * a waiting view sized like a joiner slot. Viewers get a click-to-join caption (action 2) and
     * the host gets a 30dp close button (action 1). Outside match mode it clears the queue panel
     * and detaches it.
     */
    public final void refreshJoinPanel(CallbackDispatcher chain) {
        try {
            QueueEntry onManager = this.pendingEntry;
            if (onManager != null) {
                return;
            }
            RelativeLayout joinPlayerView = this.activity.findViewById(R.id.broadcast_join_player_layout);
            // Cleared on every rebuild, so an old waiting view never stays under the new one.
            joinPlayerView.removeAllViews();
            if (isStreamingNow()) {
                ImageView closeBtn = null;
                this.waitingView = this.activity.getLayoutInflater().inflate(R.layout.broadcast_nextmatch_waiting_joiner_view, joinPlayerView).findViewById(R.id.nextmatch_waiting_container);
                BroadcastJoinerManager manager = this.broadcast.viewerList;
                BroadcastJoinerManager.setMediaOverlay(this.waitingView, true);
                manager.bringViewsToFront(this.waitingView, false, false);
                manager.applyClipping(this.waitingView, true);
                if (this.waitingView.getLayoutParams() != null) {
                    // Measured again unless the activity is paused and a margin is already cached.
                    if (this.cachedTopMargin == null || !this.activity.isPaused()) {
                        this.cachedTopMargin = this.broadcast.viewerList.computeTopOffset();
                    }
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) this.waitingView.getLayoutParams();
                    params2.topMargin = this.cachedTopMargin;
                    Point size = this.broadcast.viewerList.computeSlotSize(true);
                    params2.width = size.x;
                    params2.height = size.y;
                    this.waitingView.setLayoutParams(params2);
                }
                if (!this.isBroadcaster) {
                    TextView caption = this.waitingView.findViewById(R.id.nextmatch_waiting_container_text);
                    caption.setText(AppUtils.getString(R.string.nextmatch_click_to_join));
                    this.waitingView.setOnClickListener(new BattleDialogClickListener(this, 2));
                } else {
                    closeBtn = new ImageView(this.activity);
                    RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this.activity, 30), AppUtils.dpToPx(this.activity, 30));
                    closeBtn.setLayoutParams(closeLayoutParams);
                    closeBtn.setImageDrawable(this.activity.getDrawable(R.drawable.icon_close_red));
                    closeBtn.setOnClickListener(new BattleDialogClickListener(this, 1));
                }
                // The rest of the layout runs later from the waiting view's queue and gets the
                // chain; closeBtn is null on the viewer side.
                this.waitingView.post(new AnimationTask(this, joinPlayerView, closeBtn, chain, 1));
                return;
            }
            BroadcastQueueController.clearQueueView(this.queueView);
            if (this.queueView != null && this.queueView.getParent() != null) {
                ((RelativeLayout) this.queueView.getParent()).removeView(this.queueView);
                // Nulling the field lets the next showQueueView inflate a fresh panel.
                this.queueView = null;
            }
        } catch (Exception ee) {
            CrashReporter.instance.reportSafely(ee, true);
        }
    }

    /**
     * Host-only reset. It refreshes joiner controls, empties the camera requests and updates their
     * count, empties the queue and current, and stops the tick. On a viewer it does nothing.
     */
    public final void clearAll() {
        HistoryStack list = this.queue;
        BroadcastPanel broadcastClient = this.broadcast;
        try {
            if (this.isBroadcaster) {
                BroadcastJoinerManager onManager = broadcastClient.viewerList;
                if (onManager != null) {
                    onManager.refreshControlsState();
                }
                ArrayList camRequests = broadcastClient.camRequests;
                if (camRequests != null) {
                    camRequests.clear();
                }
                broadcastClient.updateCamRequestCount();
                list.clear();
                list.current = null;
                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer = null;
                }
            }
        } catch (Exception ee) {
            CrashReporter.instance.reportSafely(ee, true);
        }
    }

    public final void setActive(boolean active, boolean notify) {
        // A viewer applies every change, but the host applies one only when notify is true. So the
        // host skips the non-notifying call that onMessage makes for enabledisable.
        if (!this.isBroadcaster || notify) {
            applyState(active, notify, (CallbackDispatcher) null);
        }
    }

    /**
     * Turning match mode on refreshes an enabled conference or resets the queue, ends a running
     * game round and finishes a busy gift tally. Turning it off resets the queue. In both cases
     * the mode is stored and the join panel is rebuilt.
     */
    public final void applyState(boolean active, boolean notify, CallbackDispatcher chain) {
        BroadcastPanel chat = this.broadcast;
        if (active) {
            if (chat.getConferenceManager().conferenceEnabled) {
                chat.getConferenceManager().refreshConference();
            } else {
                clearAll();
            }
            if (chat.getPrivateRequestHelper().isGameRunning()) {
                chat.getPrivateRequestHelper().onRoundEnd(1, true);
            }
            if (!chat.getGiftTally().isIdle()) {
                chat.getGiftTally().finishBroadcast(false, true);
            }
        } else {
            clearAll();
        }
        chat.broadcast.setMatchMode(active);
        BroadcastQueueController.clearQueueView(this.queueView);
        chat.cameraState = 406;
        chat.updateAddCameraIcon(false);
        refreshJoinPanel(chain);
        if (notify) {
            // Sends the stored mode, for example nm_enabled true after enabling, so viewers
            // receive the same value that setMatchMode stored.
            StringBuffer buffer = new StringBuffer("<nm_action>enabledisable</nm_action>")
                    .append("<nm_enabled>" + this.messenger.broadcastClient.broadcast.isMatchMode() + "</nm_enabled>");
            this.messenger.broadcastClient.requestManager.sendPrivateJoin(buffer.toString());
        }
        ImageView imageView = (ImageView) this.activity.findViewById(R.id.broadcast_show_love);
        // Only viewers see the icon change: colored double hearts when on, a tinted single heart
        // when off.
        if (!this.isBroadcaster) {
            if (active) {
                imageView.clearColorFilter();
                imageView.setImageDrawable(this.activity.getDrawable(R.drawable.icon_double_hearts_colored));
            } else {
                imageView.setColorFilter(this.activity.getResources().getColor(R.color.bottomBar2));
                imageView.setImageDrawable(this.activity.getDrawable(R.drawable.icon_heart));
            }
        }
        // The countdown is stopped while pendingEntry still points to it, and only then is
        // pendingEntry dropped.
        cancelCountdown();
        this.pendingEntry = null;
    }

    /**
     * Every branch except camera runs only when fromId is the broadcast owner; camera checks its
     * senders itself. A bad field, such as a non-numeric profile id, is reported and ends handling
     * of that message.
     */
    public final void onMessage(String message, Long fromId) {
        ImageLoader preference = this.prefs;
        BroadcastPanel broadcaster = this.broadcast;
        try {
            String command = AppUtils.getTagValue(message, "<nm_action>");
            boolean wasBroadcaster = this.isBroadcaster;
            if (fromId.equals(broadcaster.broadcast.getId())) {
                if ("enabledisable".equals(command)) {
                    setActive("true".equals(AppUtils.getTagValue(message, "<nm_enabled>")), false);
                } else if ("choice".equals(command)) {
                    Long profileId = Long.parseLong(AppUtils.getTagValue(message, "<nm_profileid>"));
                    // A matched choice turns on the host slot's audio for the chosen user. Unless
                    // the activity is paused, it also posts the effect animation with the
                    // profile's tags to the main thread. A choice that is not matched cancels the
                    // countdown.
                    boolean matched = "true".equals(AppUtils.getTagValue(message, "<nm_matched>"));
                    Participant slot = BroadcastQueueController.toParticipant(BroadcastQueueController.parseCandidate(message));
                    boolean isSelf = profileId.equals(SessionState.DEFAULT.currentUser.getId());
                    ArrayList<String> list;
                    if (matched) {
                        if (isSelf) {
                            CallbackDispatcher collect = new CallbackDispatcher(fromId, 20);
                            this.activity.applySlotAudio(fromId, true, collect);
                        }
                        // Tags are comma-separated, so "a,b" gives [a, b]; an empty value gives an
                        // empty list.
                        String tagList = AppUtils.getTagValue(message, "<nm_tags>");
                        list = new ArrayList<>();
                        if (!AppUtils.isEmpty(tagList)) {
                            for (String string : tagList.split(",")) {
                                list.add(string);
                            }
                        }
                        if (!this.activity.isPaused()) {
                            ActionCallback addTags = new ActionCallback(this, profileId, 2);
                            BroadcastEffects messageSender = broadcaster.messageSender;
                            BroadcastQueueController.joinWithCommas(list);
                            try {
                                if (messageSender.context instanceof LiveVideoBroadcastActivity) {
                                    new Handler(Looper.getMainLooper()).post(new AnimationTask(messageSender, broadcaster.broadcast, slot, addTags, 3));
                                }
                            } catch (Exception e) {
                                CrashReporter.instance.reportSafely(e, true);
                            }
                        }
                    } else {
                        cancelCountdown();
                        list = null;
                    }
                    // Only the chosen user and the host post the result.
                    if (isSelf || wasBroadcaster) {
                        this.messenger.postBroadcastMessage(slot, matched, list);
                    }
                    // Remember the streams where this user was not matched.
                    if (isSelf && !matched) {
                        // Keeps stream ids newest first. At most 11 stored ids are copied, and
                        // this stream's id is put in front only if absent. For example, stored
                        // "7,9," with stream 5 becomes "5,7,9,", while with stream 9 it stays
                        // "7,9,".
                        boolean foundClient = false;
                        String notMatchedStreams = preference.getString("NEXT_MATCH_NOT_MATCHED_STREAMS");
                        StringBuilder sb = new StringBuilder();
                        if (notMatchedStreams != null) {
                            String[] split = notMatchedStreams.split(",");
                            if (split != null && split.length > 0) {
                                int count = 0;
                                for (String string2 : split) {
                                    if (string2 != null && string2.equals(String.valueOf(broadcaster.broadcast.getId()))) {
                                        foundClient = true;
                                    }
                                    sb.append(string2 + ",");
                                    count++;
                                    if (count > 10) {
                                        break;
                                    }
                                }
                            }
                        }
                        if (!foundClient) {
                            sb.insert(0, broadcaster.broadcast.getId() + ",");
                        }
                        preference.putString("NEXT_MATCH_NOT_MATCHED_STREAMS", sb.toString());
                    }
                }
                // Owner-only updates: a queue message refreshes the panel, joining shows the
                // invite prompt, and cancelJoin withdraws it.
                if ("queue".equals(command)) {
                    this.messenger.updateQueue(this.queueView, message);
                } else if ("joining".equals(command)) {
                    this.messenger.showJoinPrompt(BroadcastQueueController.parseCandidate(message));
                } else if ("cancelJoin".equals(command)) {
                    this.messenger.cancelJoin(BroadcastQueueController.parseCandidate(message));
                }
            }
            if ("camera".equals(command)) {
                Long profileId2 = Long.parseLong(AppUtils.getTagValue(message, "<nm_profileid>"));
                String requestType = AppUtils.getTagValue(message, "<nm_ctype>");
                // The host accepts a request only from the profile it names, through startJoin. A
                // viewer accepts approved or rejected only for itself and only from the broadcast
                // owner.
                if ("requested".equals(requestType) && wasBroadcaster && fromId.equals(profileId2)) {
                    startJoin(profileId2);
                } else if (SessionState.DEFAULT.currentUser.getId().equals(profileId2) && fromId.equals(broadcaster.broadcast.getId())) {
                    // The default comes from the local queue. On a viewer enqueue never adds
                    // entries, so it is 90000, and nm_time replaces it when present; for example,
                    // 30000 gives a 30-second delay.
                    long retryDelay = getRetryDelay();
                    String delayString = AppUtils.getTagValue(message, "<nm_time>");
                    if (!AppUtils.isEmpty(delayString)) {
                        retryDelay = Long.parseLong(delayString);
                    }
                    if ("approved".equals(requestType)) {
                        BroadcastJoinerManager onViewerList = broadcaster.viewerList;
                        onViewerList.startBroadcast(onViewerList.activity.secondaryBroadcaster, false, retryDelay);
                    } else if ("rejected".equals(requestType)) {
                        broadcaster.viewerList.stopBroadcast(false);
                    }
                }
            }
        } catch (Exception ee) {
            CrashReporter.instance.reportSafely(ee, true);
        }
    }

    public final synchronized void handleChoiceResult(Participant participant, boolean accepted, boolean retry) {
        boolean create;
        try {
            // Only a first acceptance, accepted and not a retry, turns on the participant's slot
            // audio. Any other outcome cancels the countdown and refreshes the controls before the
            // choice is sent.
            if (accepted && !retry) {
                create = true;
            } else {
                cancelCountdown();
                this.broadcast.viewerList.refreshControlsState();
                create = false;
            }
            this.messenger.sendChoice(participant, accepted);
            if (create) {
                Long profileId = participant.getId();
                CallbackDispatcher collect = new CallbackDispatcher(profileId, 20);
                this.activity.applySlotAudio(profileId, true, collect);
            }
        } catch (Exception ee) {
            CrashReporter.instance.reportSafely(ee, true);
        }
    }

    /**
     * The host's onMessage passes this to startJoin only if the sender matches nm_profileid.
     */
    public final void sendCameraRequest(Long profileId) {
        BroadcastQueueController messenger2 = this.messenger;
        StringBuffer buffer = new StringBuffer("<nm_action>camera</nm_action><nm_ctype>requested</nm_ctype>");
        buffer.append("<nm_profileid>" + profileId + "</nm_profileid>");
        messenger2.broadcastClient.requestManager.sendPrivateJoin(buffer.toString());
    }

    public final void enqueue(ChatMessage2 profile) {
        // Host only, and a profile already in the queue is ignored. A new entry waits at position
        // 0.
        if (this.isBroadcaster && findEntry(profile.getId()) == null) {
            QueueEntry entry = new QueueEntry();
            entry.active = true;
            entry.position = 0;
            entry.profile = profile;
            this.queue.add(entry);
            // Checked under the instance monitor so two callers cannot start two timers. The tick
            // starts at once and repeats every 2000 ms.
            synchronized (this) {
                if (this.timer == null) {
                    this.timer = new Timer();
                    this.timer.scheduleAtFixedRate(new DeferredTask(this, 5), 0, 2000);
                }
            }
            this.messenger.sendQueue(this.queue);
        }
    }

    public final void showBroadcasterPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.RoundedDialogNoTitle);
        View view = this.activity.getLayoutInflater().inflate(R.layout.broadcast_nextmatch_broadcaster_popup, null);
        // The play-now button gets action 0.
        view.findViewById(R.id.nextmatch_playnow).setOnClickListener(new BattleDialogClickListener(this, 0));
        builder.setView(view);
        this.dialog = builder.create();
        this.dialog.show();
    }

    public final void showViewerPopup() {
        BroadcastPanel broadcaster = this.broadcast;
        // A viewer already on camera gets only a snackbar.
        boolean foundClient = broadcaster.viewerList.isLocalUserJoined();
        LiveVideoBroadcastActivity activity2 = this.activity;
        if (foundClient) {
            activity2.showSnackBar(AppUtils.getString(R.string.live_stream_connected));
            return;
        }
        ImageLoader preference = this.prefs;
        boolean foundClient2 = false;
        String list = preference.getString("NEXT_MATCH_NOT_MATCHED_STREAMS");
        if (list != null) {
            String[] split = list.split(",");
            if (split != null && split.length > 0) {
                int size2 = split.length;
                int i = 0;
                while (true) {
                    if (i >= size2) {
                        break;
                    }
                    String string = split[i];
                    if (string != null && string.equals(String.valueOf(broadcaster.broadcast.getId()))) {
                        foundClient2 = true;
                        break;
                    }
                    i++;
                }
            }
        }
        // This stream's id is in the not-matched list, so the price is set to 20 and stays there
        // for later popups.
        if (foundClient2) {
            this.coinCost = 20;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity2, R.style.RoundedDialogNoTitle);
        View view = activity2.getLayoutInflater().inflate(R.layout.broadcast_nextmatch_viewer_popup, null);
        ((TextView) view.findViewById(R.id.broadcast_nextmatch_coin_amount)).setText(AppUtils.getString(R.string.account_amount_coins, UpdateUserFragment.getInstance().getFormattedCoinAmount()));
        // Shows the user's coin balance with action 12; join-now gets action 3.
        view.findViewById(R.id.broadcast_nextmatch_coin_amount_wrapper).setOnClickListener(new ActionClickListener(12));
        ((TextView) view.findViewById(R.id.nextmatch_viewer_coin_info)).setText(AppUtils.getString(R.string.nextmatch_viewer_coin_info, this.coinCost));
        ((AppCompatButton) view.findViewById(R.id.nextmatch_joinnow)).setOnClickListener(new BattleDialogClickListener(this, 3));
        builder.setView(view);
        AlertDialog create = builder.create();
        this.dialog = create;
        create.show();
    }

    /**
     * Accepts only the invited entry at position 1, and only while nobody is on camera. That entry
     * moves to position 2, becomes current, and gets the time in userId. The result, true or
     * false, is sent back in every case.
     */
    public final synchronized void startJoin(Long profileId) {
        boolean joined = false;
        QueueEntry current = findEntry(profileId);
        if (current != null && this.queue.current == null && current.position == 1) {
            current.position = 2;
            current.userId = DateUtils.currentTimeMillis();
            this.queue.current = current;
            joined = true;
        }
        this.messenger.sendCameraResult(profileId, joined);
    }

    public final void cancelCountdown() {
        QueueEntry dialog2 = this.pendingEntry;
        // Clearing the view makes a second call do nothing.
        if (dialog2 != null && dialog2.view != null) {
            this.pendingEntry.view.cancel();
            this.pendingEntry.view = null;
        }
    }

    /**
     * On the host, a queued profile moves to position 3 if someone is already on camera.
     * pendingEntry is then replaced, which blocks refreshJoinPanel, and task 18 is posted 300 ms
     * later. The nested lock on the same monitor is allowed because Java monitors are reentrant.
     */
    public final synchronized void beginJoin(ChatMessage2 profile) {
        synchronized (this.lock) {
            if (this.isBroadcaster) {
                QueueEntry entry = findEntry(profile.getId());
                if (entry != null && this.queue.current != null) {
                    entry.position = 3;
                }
            }
            this.pendingEntry = new QueueEntry();
            this.pendingEntry.profile = profile;
            synchronized (this.lock) {
                this.activity.getMainHandler().postDelayed(new BroadcastTaskRunnable(this, 18), 300);
            }
        }
    }

    /**
     * Ends the current turn: the countdown, current and the pending join are cleared, and the
     * profile's entry is dropped. The panel is rebuilt only after pendingEntry is null, so it is
     * not skipped. Viewers are not sent the queue here.
     */
    public final void endJoin(Long profileId) {
        synchronized (this.queue) {
            cancelCountdown();
            this.queue.current = null;
            this.pendingEntry = null;
            QueueEntry entry = findEntry(profileId);
            if (entry != null) {
                this.queue.remove(entry);
            }
            refreshJoinPanel((CallbackDispatcher) null);
        }
    }

    public final void removeEntry(Long profileId) {
        // Unlike endJoin, this sends the updated queue and cancels the profile's join. An unknown
        // id does nothing.
        QueueEntry entry = findEntry(profileId);
        if (entry != null) {
            this.queue.remove(entry);
            this.messenger.sendQueue(this.queue);
            this.messenger.cancelJoin(entry.profile);
        }
    }
}
