/*
 * Drives a grid of live broadcasts. It loads pages of streams from the server (request 88), and
 * later pages are merged so no profile appears twice. Selecting a stream checks block time,
 * gender, group and private rules, then asks the server for viewing (request 103) and launches
 * LiveVideoBroadcastActivity. Requests go through MainActivity.loader.loadManager with this
 * controller as handler: onPreExecute builds the URL and onPostExecute handles the reply.
 * currentBroadcast must be set, by selectBroadcastById or checkJoinAllowed, before requestJoin
 * runs. The static isPlaying flag blocks a second start. Outside the main package name, scroll
 * stops also drive preview autoplay through BroadcastPreviewManager.
 */
package app.broadcast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import app.base2.ActivityStack;
import app.base2.BaseGridController;
import app.base2.SessionState;
import app.call2.RtcManager;
import app.call2.StreamSession;
import app.call2.CallSession;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.ui.ActionClickListener;
import app.ui.DialogActionListener;
import app.ui.ReactionGestureListener;
import app.util.ActionRunnable;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import helpers.ValueUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class BroadcastListController
        extends BaseGridController implements ResponseHandler {
    /**
     * Profile id to the time a block was recorded. startPlayback refuses a profile whose stored
     * time is less than 15000 ms old. Shared by all instances.
     */
    public static final HashMap lastBlockTimes = new HashMap();
    /**
     * Group ids for which checkJoinAllowed skips the private-room query. Shared by all instances.
     */
    public static final ArrayList joinedIds = new ArrayList();
    /**
     * Created lazily by checkJoinAllowed the first time a private broadcast must be queried, then
     * reused.
     */
    public BroadcastMessageHandler privateChecker = null;
    /**
     * The broadcast the join flow is working on. A granted request 103 replaces it with the
     * server's fresh copy.
     */
    public Participant currentBroadcast = null;
    /**
     * Latest server copy from request 103. Its media URL is stored as LAST_LIVE_ROOM before
     * launch.
     */
    public Participant pendingBroadcast = null;
    /**
     * Set when playback starts and cleared on the paths that abandon a join. openBroadcast with
     * isMulti rejects taps while it is true.
     */
    public static boolean isPlaying = false;

    public GridView gridView3 = null;
    public final MainActivity activity;
    public final BaseActivity hostActivity;
    /**
     * When non-null, startPlayback skips checkJoinAllowed, so currentBroadcast must already be
     * set. onPreExecute adds it to the view request.
     */
    public Long inviterProfileId = null;
    public ProfileListTask profileTask = null;
    /**
     * Counts rejected openBroadcast calls while isPlaying is true. The 4th rejection shows a
     * toast, and any accepted call resets it.
     */
    public int playAttempts = 0;
    /**
     * Counts view replies that still carry a pending request. The third in a row gives up; a
     * launch resets it.
     */
    public int retryCount = 0;
    /**
     * Stops repeated scroll stops from queuing more refreshes. Cleared by loadPage(0) and by
     * scroll state 1.
     */
    public boolean refreshScheduled;
    /**
     * Session prepared by requestJoin for group WebRTC broadcasts. It is handed to the live
     * activity as RTC_EXT_CONN, or disposed by releaseStreamSession.
     */
    public StreamSession streamSession;
    public AlertDialog dialog;
    /**
     * Refresh limit from settings. Below 1 disables scheduleRefresh; above 1 lets the constructor
     * activate the preview manager.
     */
    public int refreshMode;
    /**
     * Sent as searchType. Type 4 also submits gender splits, 10 forces onlyGames, and 1 and 2 add
     * gender filters under the main package name.
     */
    public int listType;

    public BroadcastListController(GridView gridView, int type) {
        this.listType = type;
        this.gridView3 = gridView;
        // The shared CallbackTask payload must be the MainActivity. It fills both activity fields.
        MainActivity act = (MainActivity) CallbackTask.getInstance().payload;
        activity = act;
        hostActivity = act;
        SessionState ss3 = SessionState.DEFAULT;
        this.refreshMode = ss3.settings.getRefreshLimit();
        // Preview setup runs only with a positive refresh limit and a package name other than the
        // main one. It points the shared BroadcastPreviewManager at this activity with a new
        // ViewerStreamManager, empties its queue and releases existing players.
        if(refreshMode > 0 && !"com.mobile.android.eris".equals(((MainActivity)CallbackTask.getInstance().payload).getPackageName())) {
            gridView.addOnAttachStateChangeListener(new DetachListener());
            BroadcastPreviewManager mgr = BroadcastPreviewManager.getInstance();
            mgr.activity = (MainActivity) hostActivity;
            mgr.controller = new ViewerStreamManager((MainActivity) hostActivity);
            mgr.pendingItems.clear();
            mgr.state = this.refreshMode;
            mgr.controller.releasePlayers(null);
            // Activation happens once, because later controllers find active already true. A limit
            // of exactly 1 sets the manager up without activating it.
            if (!mgr.active && this.refreshMode > 1) {
                mgr.active = true;
                // The toast appears only for the account with id 2 under one other package name.
                if (ss3.account != null && "com.erra.social.web".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())
                        && ss3.account.getId() != null && ss3.account.getId().equals(2L)) {
                    hostActivity.showToast("Scrolling started");
                }
            }
        }

        BroadcastGridAdapter adapter = new BroadcastGridAdapter(null, hostActivity);
        adapter.gridMargin = 0;
        adapter.gridMargin = AppUtils.dpToPx(hostActivity, 6);
        this.adapter = adapter;
        // Grid touches feed a gesture detector whose reaction listener runs in mode 2 with this
        // controller.
        GestureDetector gestures = new GestureDetector(hostActivity, new ReactionGestureListener(this, 2));
        gridView.setOnTouchListener(new GestureTouchListener(gestures, 0));
        this.attachGrid(gridView);
    }

    /**
     * Grid-less variant: no adapter, gesture or preview setup happens here, and gridView3 stays
     * null.
     */
    public BroadcastListController(BaseActivity activity) {
        this.activity = (MainActivity)CallbackTask.getInstance().payload;
        this.hostActivity = activity;
    }

    // Returns the last grid child whose on-screen bounds contain the given point.
    public static View findChildAt(BroadcastListController controller, float x, float y) {
        View view = null;
        int i = 0;
        while (true) {
            ViewGroup grid = controller.gridView3;
            if (i >= grid.getChildCount()) {
                return view;
            }
            View child = grid.getChildAt(i);
            Point point = AppUtils.getViewLocation(child);
            int left = point.x;
            // Bounds are inclusive on all four edges and compared with the location from
            // AppUtils.getViewLocation. The result is null if no child matches.
            if (x >= left && x <= child.getWidth() + left) {
                int top = point.y;
                if (y >= top && y <= child.getHeight() + top) {
                    view = child;
                }
            }
            i++;
        }
    }

    @Override
    public final void loadPage(int page) {
        // Any page load clears isPlaying. Page 0 also clears refreshScheduled so that its reply
        // can schedule autoplay again. The request goes out as type 88 with a flag telling whether
        // this is a later page.
        isPlaying = false;
        this.page = page;
        if(page == 0) {
            this.refreshScheduled = false;
        }

        ((ImageLoader) MainActivity.loader.loadManager).startRequest(this, 88, this.page > 0);
    }

    @Override
    public final void onScrolled(int dx, int dy) {
    }

    @Override
    public final void onScrollStateChanged(int newState) {
        boolean isMainApp = "com.mobile.android.eris".equals(((MainActivity)CallbackTask.getInstance().payload).getPackageName());
        if(!isMainApp) {
            // State 0 tries autoplay at once. State 1 clears the scheduled flag so the next state
            // 0 can schedule again. Nothing happens under the main package name.
            if(newState == 0) {
                this.scheduleRefresh(0);
            } else if(newState == 1) {
                this.refreshScheduled = false;
            }
        }
    }

    /**
     * Asks before replacing a stream the user is hosting or has joined. The yes listener gets this
     * controller and item. The dialog is not shown if the activity is finishing, and build errors
     * are reported.
     */
    public final void confirmEndStream(Participant item) {
        Activity act = hostActivity;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.RoundedDialog);
            DialogConfirmClickListener yesListener = new DialogConfirmClickListener(this, item, 0);
            DialogActionListener noListener = new DialogActionListener(20);
            builder.setPositiveButton(AppUtils.getString(R.string.general_yes), yesListener).setNegativeButton(AppUtils.getString(R.string.general_no), noListener);
            builder.setMessage(AppUtils.getString(R.string.broadcast_stream_end_ask));
            if(!act.isFinishing()) {
                AlertDialog confirmDialog = builder.create();
                confirmDialog.show();
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    @Override
    public final void onPostExecute(MainActivity activity, int requestType, ServerResponse response) throws org.json.JSONException {
        // Request 88 with success: parse, merge into the adapter, submit, and for page 0 schedule
        // autoplay after 100 ms.
        if(requestType == 88 && response.isSuccessful()) {
            boolean notify = this.page > 0;
            Participant[] items = app.security.AppUtils.parseStreams(response.getData());
            Participant[] shownItems;
            // On later pages, streams whose profile id is already in the adapter are dropped.
            // Example: the adapter holds profiles 1 and 2, the page returns 2 and 3, so shownItems
            // is [3]. Page 0, a null adapter list or a null parse uses the parsed array as is.
            if(this.adapter.items != null && items != null && this.page > 0) {
                ArrayList newIds = new ArrayList();
                int count = items.length;

                int i;
                Participant item;
                for(i = 0; i < count; ++i) {
                    item = items[i];
                    newIds.add(item);
                }

                ArrayList existIds = new ArrayList();

                for(i = 0; i < this.adapter.items.length; ++i) {
                    Participant container = (Participant)this.adapter.getItem(i);
                    existIds.add(container.getProfileId());
                }

                if(existIds.size() > 0) {
                    Iterator iterator = newIds.iterator();

                    while(iterator.hasNext()) {
                        item = (Participant)iterator.next();
                        if(existIds.contains(item.getProfileId())) {
                            iterator.remove();
                        }
                    }
                }

                shownItems = new Participant[newIds.size()];
                int index = 0;

                for(Iterator iterator = newIds.iterator(); iterator.hasNext(); ++index) {
                    Participant next = (Participant)iterator.next();
                    shownItems[index] = next;
                }
            } else {
                shownItems = items;
            }

            // notify is true only for later pages.
            this.adapter.setItems(shownItems, notify);
            this.adapter.notifyDataSetChanged();
            // submitItems always gets the full parsed array, including profiles filtered out of
            // the grid above.
            this.submitItems(items, "broadcastlist", String.valueOf(this.listType));
            // Type 4 also submits streams without a group, split into two arrays, both under key
            // 5. "M" goes to one array and any other gender, including null, to the other. Streams
            // with a group are left out.
            if(this.listType == 4) {
                if(items != null && items.length > 0) {
                    ArrayList maleItems = new ArrayList();
                    ArrayList femaleItems = new ArrayList();
                    int count = items.length;

                    int i;
                    Participant item;
                    for(i = 0; i < count; ++i) {
                        item = items[i];
                        if(item.getGroup() == null) {
                            String gender = item.getGender();
                            if("M".equals(gender)) {
                                maleItems.add(item);
                            } else {
                                femaleItems.add(item);
                            }
                        }
                    }

                    if(maleItems.size() > 0) {
                        Participant[] maleArray = new Participant[maleItems.size()];

                        for(i = 0; i < maleItems.size(); ++i) {
                            item = (Participant)maleItems.get(i);
                            maleArray[i] = item;
                        }

                        this.submitItems(maleArray, "broadcastlist", String.valueOf(5));
                    }

                    if(femaleItems.size() > 0) {
                        Participant[] femaleArray = new Participant[femaleItems.size()];

                        for(i = 0; i < femaleItems.size(); ++i) {
                            item = (Participant)femaleItems.get(i);
                            femaleArray[i] = item;
                        }

                        this.submitItems(femaleArray, "broadcastlist", String.valueOf(5));
                    }
                }
            }

            if(this.page == 0) {
                this.scheduleRefresh(100);
            }
        }

        // Request 103 answers a view request from requestJoin. args[0] is the profile id and
        // args[3] the first-attempt flag.
        if(requestType == 103) {
            if(response.isSuccessful()) {
                // A reply arriving after currentBroadcast was cleared, or for a different profile,
                // is ignored.
                if(this.currentBroadcast == null) {
                    return;
                }

                Long profileId = Long.parseLong(String.valueOf(response.getArgs()[0]));
                if(!this.currentBroadcast.getProfileId().equals(profileId)) {
                    return;
                }

                // An open live activity is finished and its mirror hidden before the new one is
                // started.
                LiveVideoBroadcastActivity liveActivity = ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class);
                if(liveActivity != null) {
                    if(!liveActivity.destroyed) {
                        liveActivity.finish();
                    }

                    if(liveActivity.broadcastController != null && liveActivity.broadcastController.layoutState != null) {
                        liveActivity.broadcastController.layoutState.hideMirror(false);
                    }
                }

                Participant[] items = app.security.AppUtils.parseStreams(response.getData());
                if(items != null && items.length > 0) {
                    // A pending request means viewing is not granted yet, and the join checks run
                    // again. Example: the first and second pending replies raise retryCount to 1
                    // and 2 and continue; the third raises it to 3, resets it, releases the
                    // session and stops.
                    if(items[0].getPendingRequest() != null) {
                        ++this.retryCount;
                        if(this.retryCount > 2) {
                            this.retryCount = 0;
                            isPlaying = false;
                            this.releaseStreamSession();
                            return;
                        }

                        this.pendingBroadcast = items[0];
                        String firstAttemptArg = String.valueOf(response.getArgs()[3]);
                        // Any value other than the exact string "false" counts as a first attempt.
                        boolean firstAttempt = !"false".equals(firstAttemptArg);
                        if(!this.checkJoinAllowed(this.pendingBroadcast, firstAttempt)) {
                            this.releaseStreamSession();
                            return;
                        }
                    } else {
                        // On a granted reply, the fresh copy becomes currentBroadcast but keeps
                        // the pending request of the old one.
                        this.pendingBroadcast = items[0];
                        this.pendingBroadcast.setPendingRequest(this.currentBroadcast.getPendingRequest());
                        this.currentBroadcast = this.pendingBroadcast;
                    }
                }

                if(this.pendingBroadcast != null && !AppUtils.isEmpty(this.pendingBroadcast.getMediaUrl())) {
                    ((ImageLoader) MainActivity.loader.imageLoader).putValue("LAST_LIVE_ROOM", this.pendingBroadcast.getMediaUrl());
                }

                this.retryCount = 0;
                BaseActivity host = this.hostActivity;
                Intent intent = new Intent(host, LiveVideoBroadcastActivity.class);
                intent.putExtra("MEMBER_BROADCAST_TYPE", 2);
                // The broadcast reaches the new activity through the shared owner map under
                // BROADCAST, not through the intent.
                HashMap owner = (HashMap)CallbackTask.getInstance().owner;
                owner.put("BROADCAST", this.currentBroadcast);
                // Group broadcasts also store their identifier. If the prepared session's stream
                // name differs from the broadcast's session id, the session is released and the
                // matching adapter entry takes the new media URL and session id.
                if(this.currentBroadcast.isGroup()) {
                    ((ImageLoader) MainActivity.loader.imageLoader).putValue("LAST_LIVE_GROUP", String.valueOf(this.currentBroadcast.getGroupIdentifier()));
                    if(this.streamSession != null) {
                        String sessionId = this.currentBroadcast.getSessionId() == null ? null : String.valueOf(this.currentBroadcast.getSessionId());
                        if(sessionId != null && !sessionId.equals(this.streamSession.streamName)) {
                            this.releaseStreamSession();
                            if(this.adapter != null && this.adapter.getCount() > 0) {
                                for(Object obj : this.adapter.items) {
                                    if(obj instanceof Participant) {
                                        Participant listed = (Participant)obj;
                                        if(listed.getProfileId().equals(this.currentBroadcast.getProfileId())) {
                                            listed.setMediaUrl(this.currentBroadcast.getMediaUrl());
                                            listed.setSessionId(this.currentBroadcast.getSessionId());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The session left after that check, possibly null, is handed over as
                    // RTC_EXT_CONN.
                    HashMap rtcOwner = (HashMap)CallbackTask.getInstance().owner;
                    rtcOwner.put("RTC_EXT_CONN", this.streamSession);
                }

                host.hideCookieMsgIfShowing();
                host.startActivityForResult(intent, 18);
            }

            // Any failed view reply clears isPlaying and drops the prepared session.
            if(!response.isSuccessful()) {
                isPlaying = false;
                this.releaseStreamSession();
            }
        }

    }

    // Disposes the prepared stream session's peer connection, if any, and drops the session.
    private void releaseStreamSession() {
        StreamSession session = this.streamSession;
        if(session != null) {
            try {
                CallSession connection = session.peer;
                if(connection != null) {
                    connection.disposePeerConnection();
                    session.peer = null;
                }
                // The field is cleared even if disposal throws, and the error is reported.
                session.flag = true;
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            this.streamSession = null;
        }
    }

    /**
     * Returns whether joining item may go ahead now. There are three refusals, each clearing
     * isPlaying: a gender limit that does not match the account (toast); a named group that is
     * neither open, friends-only nor invite-only (a confirmation dialog whose yes action is
     * handled elsewhere); and a private broadcast on a non-first attempt whose group is not in
     * joinedIds (query 413). Items for which isGenderRestricted is true skip all three.
     * currentBroadcast becomes item once the gender check passes, even if false follows.
     */
    public final boolean checkJoinAllowed(final Participant item, final boolean isFirstAttempt) {
        String constraints = item.getAllowedGender();
        boolean noConstraint = AppUtils.isEmpty(constraints);
        final BaseActivity cont;
        if(!noConstraint && !item.getAllowedGender().equals(SessionState.DEFAULT.account.getGender()) && !isGenderRestricted(item)) {
            isPlaying = false;
            cont = this.hostActivity;
            cont.showToast(AppUtils.getString(R.string.broadcast_gender_refused));
            return false;
        } else {
            this.currentBroadcast = item;
            cont = this.hostActivity;
            if(!isGenderRestricted(item) && item.getGroup() != null && item.getGroup().getName() != null && !item.getGroup().isOpen() && !item.getGroup().isFriendsOnly() && !item.getGroup().isInviteOnly()) {
                isPlaying = false;

                try {
                    AlertDialog.Builder acceptJoin = new AlertDialog.Builder(cont, R.style.RoundedDialog);
                    ActionClickListener yesListener = new ActionClickListener(this, 6);
                    DialogActionListener noListener = new DialogActionListener(22);
                    acceptJoin.setPositiveButton(AppUtils.getString(R.string.general_yes), yesListener).setNegativeButton(AppUtils.getString(R.string.general_no), noListener);
                    acceptJoin.setTitle(AppUtils.getString(R.string.general_confirmation));
                    acceptJoin.setMessage(AppUtils.getString(R.string.broadcast_group_streaming_askjoin));
                    AlertDialog joinDialog = acceptJoin.create();
                    if(!cont.isFinishing()) {
                        joinDialog.show();
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }

                return false;
            } else {
                if(!isGenderRestricted(item) && !joinedIds.contains(item.getGroupId()) && !isFirstAttempt && item.isPrivate()) {
                    if(this.privateChecker == null) {
                        this.privateChecker = new BroadcastMessageHandler(cont);
                    }

                    BroadcastMessageHandler checker = this.privateChecker;
                    checker.privateController = this;
                    // The checker and the shared PagerController both point back here while query
                    // 413 for the request id is pending.
                    PagerController.instance.listController = this;
                    isPlaying = false;
                    Long requestId = item.getRequestId();
                    checker.sendCommand(requestId, "", 413);
                    cont.showSnackBar(R.string.broadcast_private_querying);
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * For group WebRTC broadcasts, raises the RtcManager generation and starts a new StreamSession
     * before sending request 103. Otherwise streamSession is cleared. Ids are sent with
     * String.valueOf, so null becomes "null". A null currentBroadcast makes the call fail; the
     * error is reported and nothing is sent.
     */
    public final void requestJoin(final Long profileId, final Long broadcastId, final Long requestId, final boolean isFirstAttempt) {
        try {
            if (currentBroadcast.isGroup() && currentBroadcast.isWebRtc()) {
                RtcManager.getInstance().generation++;
                StreamSession session = new StreamSession();
                session.payload = new Object();
                streamSession = session;
                session.start(currentBroadcast, new GameHelper(this, 4));
            } else {
                streamSession = null;
            }

            ImageLoader manager = (ImageLoader) MainActivity.loader.loadManager;
            manager.startRequest(this, 103, true, String.valueOf(profileId), String.valueOf(broadcastId), String.valueOf(requestId), String.valueOf(isFirstAttempt));
        } catch(Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * Joins by profile id as a first attempt. If the adapter has that profile and its request id
     * equals id, its group and request ids are used. Example: id 42 with request id 42 gives
     * requestJoin(42, groupId, 42, true). Otherwise the request carries no broadcast id and id as
     * request id.
     */
    public final void joinBroadcast(Long id) {
        this.selectBroadcastById(id);
        Participant selected = currentBroadcast;
        if(selected != null && id.equals(selected.getRequestId())) {
            requestJoin(id, currentBroadcast.getGroupId(), currentBroadcast.getRequestId(), true);
            return;
        }

        requestJoin(id, null, id, true);
    }

    /**
     * Synchronized so concurrent taps update playAttempts and isPlaying in turn. With isMulti, a
     * call while playing is rejected. A live activity where the user hosts or has joined leads to
     * confirmEndStream first; otherwise playback starts.
     */
    public final synchronized void openBroadcast(Participant item, boolean isMulti) {
        try {
            this.retryCount = 0;
            if(isMulti && isPlaying) {
                ++this.playAttempts;
                if (this.playAttempts > 3) {
                    hostActivity.showToast("You are already playing a stream. If not, please refresh your page or restart app");
                }

                return;
            }

            this.playAttempts = 0;
            LiveVideoBroadcastActivity liveActivity = ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class);
            if (liveActivity != null && (liveActivity.broadcastController.isHost() || liveActivity.broadcastController.joinerManager.isLocalUserJoined())) {
                confirmEndStream(item);
                return;
            }

            startPlayback(item);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void startPlayback(final Participant item) {
        // isPlaying is set before the checks so a second tap is rejected. Each refusal below
        // clears it again. Preview players are released first.
        isPlaying = true;
        if (BroadcastPreviewManager.getInstance().controller != null) BroadcastPreviewManager.getInstance().controller.releasePlayers(null);
        Long userId = item.getProfileId();
        Long blockTime = (Long) lastBlockTimes.get(userId);
        if (blockTime != null) {
            long blockDuration = DateUtils.currentTimeMillis() - blockTime;
            // Example: a block recorded at 100000 ms, with now at 110000 ms, is 10000 ms old,
            // under 15000, so it is refused. At 116000 ms it proceeds.
            if (blockDuration < 15000) {
                isPlaying = false;
                String msg = AppUtils.getString(R.string.restrict_youareblocked);
                hostActivity.showToast(msg);
                return;
            }
        }

        if(this.inviterProfileId == null) {
            if (!checkJoinAllowed(item, false)) {
                return;
            }
        }

        // Relies on currentBroadcast, which checkJoinAllowed has just set to item, or which an
        // invite set before.
        requestJoin(item.getProfileId(), currentBroadcast.getGroupId(), currentBroadcast.getRequestId(), false);
    }

    /**
     * Only outside the main package name and with a refresh limit of at least 1. Delay 0 calls
     * tryAutoPlay at once; any other delay posts ActionRunnable(2) on the grid. Locking on the
     * grid and testing refreshScheduled first lets only one caller schedule until the flag is
     * cleared.
     */
    public final void scheduleRefresh(int delay) {
        try {
            boolean isMainApp = "com.mobile.android.eris".equals(((MainActivity)CallbackTask.getInstance().payload).getPackageName());
            if(!isMainApp) {
                synchronized(this.gridView3) {
                    if(this.refreshMode < 1) {
                        return;
                    }

                    if(this.refreshScheduled) {
                        return;
                    }

                    this.refreshScheduled = true;
                    if(delay == 0) {
                        BroadcastPreviewManager manager = BroadcastPreviewManager.getInstance();
                        manager.tryAutoPlay();
                    } else {
                        gridView3.postDelayed(new ActionRunnable(2), (long)delay);
                    }

                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * The first adapter entry with the matching profile id becomes currentBroadcast. No match
     * leaves it unchanged.
     */
    public final void selectBroadcastById(Long id) {
        if(this.adapter != null && this.adapter.getCount() > 0) {
            for(int i = 0; i < this.adapter.getCount(); ++i) {
                Object item = this.adapter.getItem(i);
                if(item instanceof Participant) {
                    Participant target = (Participant)item;
                    if(id.equals(target.getProfileId())) {
                        this.currentBroadcast = target;
                        break;
                    }
                }
            }
        }

    }

    @Override
    public final String onPreExecute(MainActivity activity, int requestType, Object... payload) {
        String result = null;
        if(requestType == 103) {
            StringBuilder url = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_broadcast_beforeview, new Object[0], url,
                    "?profileId=");
            // Payload order follows requestJoin: profile id, broadcast id, and request id sent as
            // streamId.
            url.append(payload[0]).append("&broadcastId=").append(payload[1]).append("&streamId=").append(payload[2]);
            result = url.toString();
            if(this.inviterProfileId != null) {
                result = ValueUtils.newBuilderPair(result, "&inviterProfileId=").append(this.inviterProfileId).toString();
            }
        }

        if(requestType == 88) {
            String query = AppUtils.getString(R.string.server_broadcast_load) + "?" + this.buildPageQuery();
            StringBuilder builder = ValueUtils.newBuilderPair(query, "&searchType=");
            builder.append(this.listType);
            query = builder.toString();
            boolean isMainApp = "com.mobile.android.eris".equals(((MainActivity)CallbackTask.getInstance().payload).getPackageName());
            if(isMainApp) {
                // Under the main package name, list type 1 asks for gender F and type 2 for gender
                // M.
                if(this.listType == 1) {
                    query = ValueUtils.concatPlain(query, "&gender=F");
                } else if(this.listType == 2) {
                    query = ValueUtils.concatPlain(query, "&gender=M");
                }
            }

            // Optional payload flags, read as boolean strings in order: female, male, own country,
            // games only. A missing or non-"true" value skips its filter, and both gender flags
            // may append.
            if(payload.length > 0 && Boolean.valueOf(String.valueOf(payload[0]))) {
                query = ValueUtils.concatPlain(query, "&gender=F");
            }

            if(payload.length > 1 && Boolean.valueOf(String.valueOf(payload[1]))) {
                query = ValueUtils.concatPlain(query, "&gender=M");
            }

            if(payload.length > 2 && Boolean.valueOf(String.valueOf(payload[2]))) {
                StringBuilder countryBuilder = ValueUtils.newBuilderPair(query, "&countryCode=");
                countryBuilder.append(SessionState.DEFAULT.account.getCountryCode());
                query = countryBuilder.toString();
            }

            // List type 10 always asks for games only, whatever the payload.
            if(this.listType == 10 || payload.length > 3 && Boolean.valueOf(String.valueOf(payload[3]))) {
                query = ValueUtils.concatPlain(query, "&onlyGames=true");
            }

            result = query;
        }

        return result;
    }

    /**
     * True only when the item's account type is "*" and the signed-in account's role is "L". Such
     * items bypass all three refusals in checkJoinAllowed.
     */
    public static boolean isGenderRestricted(Participant item) {
        boolean isGroupType = "*".equals(item.getAccountType());
        if(isGroupType) {
            if("L".equals(SessionState.DEFAULT.account.getRole())) {
                return true;
            }
        }

        return false;
    }
	
    /**
     * Prompts for a private broadcast password, prefilled with any value stored under "PSVPP_"
     * plus the profile id. OK passes the field and profile id to a mode-2 listener. The dialog is
     * not shown if the activity is finishing.
     */
    public static void showPrivatePasswordDialog(final BroadcastListController container, final Long profileId) {
        BaseActivity activity = container.hostActivity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.broadcast_private_password_enter, null);
		EditText passwordView = (EditText)view.findViewById(R.id.broadcast_private_password);
		ImageLoader storageManager = (ImageLoader) MainActivity.loader.imageLoader;
		String readable = storageManager.readString("PSVPP_"+profileId);
        if(!AppUtils.isEmpty(readable)) {
			passwordView.setText(readable);
		}
		String okay = AppUtils.getString(R.string.general_okay);
		app.telbelor.edit.DialogActionListener clickListener = new app.telbelor.edit.DialogActionListener(container, 2, passwordView, profileId);
		builder.setPositiveButton(okay, clickListener);
		String cancel = AppUtils.getString(R.string.general_cancel);
		DialogActionListener dismiss = new DialogActionListener(21);
        builder.setNegativeButton(cancel, dismiss);
        builder.setView(view);
		Dialog dialog = builder.create();
		if(!activity.isFinishing())
			dialog.show();
	}
	
}
