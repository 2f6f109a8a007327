/*
 * Tracks a two-player versus battle inside a live broadcast, and its second constructor prepares a
 * multipart file upload. The generic Object fields hold a different type for each use: battle
 * methods read owner as BroadcastPanel, iChatHelper as BroadcastBattleView, helper as
 * CallbackTask, payload as the local Participant, view as MatchState and timer as ExpiryTimer.
 * Battle status is stored on the Participant: finishBroadcast sets 0, stopBroadcast 1,
 * startCountdown 2 and settleBattle 3. Incoming vs messages go through updateScores or
 * handleVsMessage to move between these states, and buildVsMessage serializes the state for
 * sending.
 */
package app.util;

import app.ui.CallbackDispatcher;

import app.broadcast.ActionRunnable;
import app.broadcast.BroadcastBattleView;
import app.broadcast.BroadcastPanel;
import app.broadcast.ExpiryTimer;
import app.broadcast.MatchState;
import app.broadcast.conference.ConferenceManager;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.base2.TaskCache;
import app.base2.TaskOptions;

import app.call.MediaRequester;
import app.call.QueueDispatcher;
import app.call.RequestHolder;

import app.call2.EventCallback;

import app.chat.request.ResponseHandler;
import app.chat.request.SendMessageTask;

import app.dialogs.NotificationReceiver;

import app.util.CallbackTask;


import app.storage.ImageLoader;

import app.story.UiUpdateTask;

import app.audio.transcode.BackgroundTask;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.img.ImageScaler;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.DiamondAmount;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.MimeTypeMap;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import helpers.ValueUtils;

import org.json.JSONObject;

public final class VersusSession implements BitmapCallback {

    /**
     * Each of these seven fields is cast to the type its role needs wherever it is used, so a
     * method only works on an instance built for that role. For example, uploadFiles reads owner
     * as String[], while the battle methods read it as BroadcastPanel.
     */
    public Object timer;
    public Object owner;
    public Object helper;
    public Object iChatHelper;
    public Object payload;
    public Object view;
    public Object host;
    /**
     * The roles that MainActivity's static holders hand out, under the names their callers use;
     * the other roles below keep the fields named by their own callers.
     */
    public Object actionCallback, actionDispatcher, actionHandler, config, configState, context, controller;
    public Object dispatcher, executor, imageLoader, imageService, images, instance, liveInviteManager;
    public Object loadManager, loader, locationHelper, loginTask, mainLoader, media, mediaHandler, mediaService;
    public Object navigator, persistenceManager, preferenceService, preferences, prefs, requestClient;
    public Object requestController, requestDispatcher, requestHolder, requestLoader, requestManager;
    public Object requestService, requester, requests, rootFragment, secondary, secondaryLoader;
    public Object selectionManager, settings, settingsHandler, settingsStore, shared, shopManager, storage;
    public Object storageLoader, store, storeLoader, taskService, userSettings, state;
    public Object hostScreen, session, imageHandler;

    /**
     * With z2 true, applies a received battle message. It takes either a full MatchState from
     * parseVoteStatus or, failing that, a bare vs_status on an update action, and then acts on the
     * resulting battle status. With z2 false, it trims the joiners and stops the battle. The
     * method is synchronized on this instance, so concurrent calls run one at a time.
     */
    public final synchronized void updateScores(String message, boolean z2) {
        try {
            if (z2) {
                MatchState matchStateParseVoteStatus = ((CallbackTask) this.helper).parseVoteStatus(message);
                // The raw params supply the status only when no MatchState is parsed. When a state
                // is parsed, the stored status is left as it is and decides the branch below.
                if (matchStateParseVoteStatus == null) {
                    // -1 means no usable status. For example, vs_action=update with vs_status=2
                    // yields 2 and the countdown branch runs; any other action returns here.
                    int iParseInt = -1;
                    if ("update".equals(AppUtils.getParam(0, message, "vs_action"))) {
                        String valueOrDefault = AppUtils.getParam(0, message, "vs_status");
                        if (valueOrDefault != null) {
                            iParseInt = Integer.parseInt(valueOrDefault);
                        }
                    }
                    if (iParseInt == -1) {
                        return;
                    } else {
                        ((Participant) this.payload).setBattleStatus(iParseInt);
                    }
                }
                // Status 2 starts the countdown without echoing an update (z2 false). A null state
                // makes startCountdown create a fresh 300-second one.
                if (((Participant) this.payload).getBattleStatus() == 2) {
                    startCountdown(matchStateParseVoteStatus, false);
                } else if (((Participant) this.payload).getBattleStatus() == 3 && matchStateParseVoteStatus != null) {
                    // A settled battle (status 3) with a state keeps that state and zeroes its
                    // time, so the view shows no remaining time.
                    this.view = matchStateParseVoteStatus;
                    matchStateParseVoteStatus.time = 0;
                    // Without a battle container, the player layout is built first, with the next
                    // joiner id taken off the queue, and the CallbackDispatcher continues
                    // afterwards. Otherwise joinBroadcast refreshes the existing view directly.
                    if (((BroadcastBattleView) this.iChatHelper).battleContainer == null) {
                        ((BroadcastPanel) this.owner).joinerManager.popFirstParticipantId();
                        BroadcastBattleView broadcastBattleView = (BroadcastBattleView) this.iChatHelper;
                        CallbackDispatcher callbackDispatcher = new CallbackDispatcher(this, 13);
                        RelativeLayout layout = (RelativeLayout) broadcastBattleView.activity.findViewById(R.id.broadcast_join_player_layout);
                        layout.post(new app.audio.transcode.ActionRunnable(broadcastBattleView, 16, layout, callbackDispatcher));
                    } else {
                        joinBroadcast();
                    }
                }
            } else {
                ((BroadcastPanel) this.owner).joinerManager.trimParticipants(0, true, true);
                // Joiners are trimmed just before this call. stopBroadcast's host branch then
                // checks hasParticipants to choose between starting a new countdown and sending a
                // status-1 update.
                stopBroadcast();
            }
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }

    /**
     * Builds the outgoing vs payload: each inner param is formatted with formatParam, and the
     * joined inner string becomes the value of one outer "vs" param. Returns null while idle
     * (status 0). With z2 true, it also returns null when no MatchState is held.
     */
    public final String buildVsMessage(boolean z2) {
        if (!isIdle()) {
            CallbackTask conferenceSession = (CallbackTask) this.helper;
            // z2 false gives a short update that reports status 2 every time, plus the battle id
            // when a state exists.
            if (!z2) {
                MatchState matchState = (MatchState) this.view;
                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                sb2.append(AppUtils.formatParam("vs_action", "update"));
                if (matchState != null) {
                    sb2.append(AppUtils.formatParam("vs_bid", String.valueOf(matchState.battleId)));
                }
                return sb.append(AppUtils.formatParam("vs",
                        sb2.append(AppUtils.formatParam("vs_status", String.valueOf(2))).toString())).toString();
            }
            // z2 true gives a full "new" snapshot: both diamond and gift counts, guest id,
            // remaining time, and a status read from the helper CallbackTask's payload.
            MatchState matchState2 = (MatchState) this.view;
            if (matchState2 != null) {
                StringBuilder sbP = new StringBuilder();
                StringBuilder sb = new StringBuilder();
                sb.append(AppUtils.formatParam("vs_action", "new"));
                sb.append(AppUtils.formatParam("vs_bid", String.valueOf(matchState2.battleId)));
                sb.append(AppUtils.formatParam("gdcnt", String.valueOf(matchState2.guestDiamonds)));
                sb.append(AppUtils.formatParam("sdcnt", String.valueOf(matchState2.selfDiamonds)));
                sb.append(AppUtils.formatParam("gprofileid", String.valueOf(matchState2.guestProfileId)));
                sb.append(AppUtils.formatParam("ggcnt", String.valueOf(matchState2.guestGiftCount)));
                sb.append(AppUtils.formatParam("sgcnt", String.valueOf(matchState2.selfGiftCount)));
                sb.append(AppUtils.formatParam("time", String.valueOf(matchState2.time)));
                sb.append(AppUtils.formatParam("vs_status",
                        String.valueOf(((Participant) conferenceSession.payload).getBattleStatus())));
                // Null sender lists are skipped. Otherwise each sender becomes its own gsender or
                // ssender param, serialized with the "vs" key, so the repeated keys carry the
                // whole list.
                ArrayList<ChatMessage2> arrayList = matchState2.guestSenders;
                if (arrayList != null) {
                    Iterator<ChatMessage2> it = arrayList.iterator();
                    while (it.hasNext()) {
                        sb.append(AppUtils.formatParam("gsender", AppUtils.serialize(it.next(), "vs")));
                    }
                }
                ArrayList<ChatMessage2> arrayList2 = matchState2.selfSenders;
                if (arrayList2 != null) {
                    Iterator<ChatMessage2> it2 = arrayList2.iterator();
                    while (it2.hasNext()) {
                        sb.append(AppUtils.formatParam("ssender", AppUtils.serialize(it2.next(), "vs")));
                    }
                }
                return sbP.append(AppUtils.formatParam("vs", sb.toString())).toString();
            }
        }
        return null;
    }

    /**
     * Stores the receiver, context, strings and number directly in the generic fields, so any
     * later cast of these fields has to match these types.
     */
    public VersusSession(NotificationReceiver notificationReceiver, Context context, String str, String str2, String str3, Long l, String str4) {
        this.timer = notificationReceiver;
        this.host = context;
        this.iChatHelper = str;
        this.helper = str2;
        this.payload = str3;
        this.owner = l;
        this.view = str4;
    }

    /**
     * Prepares an upload. str is a comma-separated list of file paths kept in owner, helper is the
     * upload type, iChatHelper the message id, payload the duration and view the extra params.
     */
    public VersusSession(SendMessageTask sendMessageTask, String str, String str2, String str3, String str4, String str5) {
        this.timer = sendMessageTask;
        String[] strArrSplit = str.split(",");
        this.owner = strArrSplit;
        this.helper = str2;
        this.iChatHelper = str3;
        this.payload = str4;
        this.view = str5;
        // host receives the sizes of existing files, packed in order. A missing file shows a toast
        // and does not advance i, so "a,missing,b" gives {size(a), size(b), 0}.
        long[] jArr = new long[strArrSplit.length];
        this.host = jArr;
        int i = 0;
        for (String str6 : strArrSplit) {
            File file = new File(str6);
            if (file.exists()) {
                ((long[]) this.host)[i] = file.length();
                i++;
            } else {
                ActivityStack.getTopActivity().showToast(str6 + " file does not exist");
            }
        }
    }

    // Creates each missing component with its default
    public void initDefaults() {
        if (this.host == null) {
            this.host = new ImageLoader(13);
        }
        if (this.iChatHelper == null) {
            this.iChatHelper = new LoaderRegistry();
        }
        if (this.helper == null) {
            this.helper = new ImageLoader(4);
        }
        if (this.timer == null) {
            TaskOptions taskOptions = new TaskOptions();
            taskOptions.enabled = false;
            taskOptions.title = null;
            taskOptions.message = null;
            taskOptions.listener = null;
            taskOptions.cancelable = false;
            taskOptions.visible = false;
            taskOptions.started = false;
            taskOptions.icon = null;
            taskOptions.tag = null;
            taskOptions.data = null;
            this.timer = taskOptions;
        }
        if (this.owner == null) {
            QueueDispatcher queueDispatcher = new QueueDispatcher(14);
            // queue is a static field, so each default QueueDispatcher replaces the queue shared
            // by all of them. The no-argument Handler binds to the calling thread's Looper, so
            // this must run on a thread that has one, such as the main thread.
            QueueDispatcher.queue = new LinkedBlockingQueue<>();
            queueDispatcher.handler = new Handler();
            this.owner = queueDispatcher;
        }
        if (this.view == null) {
            TaskCache taskCache = new TaskCache();
            this.view = taskCache;
            taskCache.configure(null, null);
        }
        if (this.payload == null) {
            RequestHolder requestHolder = new RequestHolder(8);
            requestHolder.request = null;
            requestHolder.response = null;
            requestHolder.callback = null;
            requestHolder.error = null;
            requestHolder.tag = null;
            this.payload = requestHolder;
        }
    }

    /**
     * Status 0 is what finishBroadcast leaves behind; buildVsMessage produces nothing in this
     * state.
     */
    public final boolean isIdle() {
        return ((Participant) this.payload).getBattleStatus() == 0;
    }

    /**
     * Pushes the held scores and remaining seconds into an existing battle view, then posts
     * ActionRunnable kind 0 to run through the battle container's UI queue. battleContainer must
     * be non-null, which updateScores checks before calling this.
     */
    public final void joinBroadcast() {
        BroadcastBattleView broadcastBattleView = (BroadcastBattleView) this.iChatHelper;
        try {
            broadcastBattleView.updateBattleScore((MatchState) this.view);
            broadcastBattleView.updateCountdown(((MatchState) this.view).time);
            broadcastBattleView.battleContainer.post(new ActionRunnable(this, 0));
        } catch (Exception e10) {
            CrashReporter.instance.reportSafely(e10, true);
        }
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        // Passes the bitmap, together with this session, to a BackgroundTask of kind 27 that
        // AppUtils.runTask runs.
        AppUtils.runTask(new BackgroundTask(this, bitmap, 27));
    }

    /**
     * Any exception from the cast or from cancel is reported and swallowed. This lets the battle
     * methods call it whether or not a countdown is running.
     */
    public void cancelTimer() {
        if (this.timer != null) {
            try {
                ((ExpiryTimer) this.timer).cancel();
            } catch (Exception e2) {
                CrashReporter.instance.reportSafely(e2, true);
            }
        }
    }

    /**
     * Shuts down whatever else the panel is running, namely the conference view, the live stream
     * and a private game round, before the battle status changes. startCountdown and stopBroadcast
     * call it first.
     */
    public final void stopPlayback() {
        BroadcastPanel broadcastPanel = (BroadcastPanel) this.owner;
        if (broadcastPanel.getRequestManager().conferenceEnabled) {
            broadcastPanel.getRequestManager().hideConferenceView(false);
        }
        if (broadcastPanel.getConnection().isStreamingNow()) {
            broadcastPanel.getConnection().setActive(false, broadcastPanel.isHost());
        }
        if (broadcastPanel.getPrivateRequestHelper().isGameRunning()) {
            broadcastPanel.getPrivateRequestHelper().onRoundEnd(1, broadcastPanel.isHost());
        }
    }

    /**
     * Sends every path in owner as one multipart POST and returns the server's JSON reply. It
     * returns null when a path is not a regular file, when a read or the request fails, or when
     * the reply is empty.
     */
    public JSONObject uploadFiles(String path) {
        SendMessageTask sendMessageTask = (SendMessageTask) this.timer;
        String fileServer = AppHelper.getStorageUrl();
        String uploadType = (String) this.helper;
        // The types BAM, BVM, BSS and BGP go to the upload server from session settings, and every
        // other type uses the storage URL. For example, type BSS with path p gives
        // <uploadServer>/fileUpload/p/BSS/<userId>?msgId=<id>&duration=<d>.
        String str = ("BAM".equals(uploadType) || "BVM".equals(uploadType) || "BSS".equals(uploadType) || "BGP".equals(uploadType)
                ? SessionState.DEFAULT.settings.getUploadServer() : fileServer)
                + "/fileUpload/" + path + "/" + uploadType + "/" + SessionState.DEFAULT.account.getUserId() + "?msgId="
                + (String) this.iChatHelper + "&duration=" + (String) this.payload;
        String str2 = (String) this.view;
        if (!AppUtils.isBlank(str2)) {
            // The extra params are URL-encoded so that their own & and = characters cannot split
            // the query string.
            str = ValueUtils.newBuilderPair(str, "&extraParams=").append(URLEncoder.encode(str2)).toString();
        }
        DataOutputStream dataOutputStream = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            // Chunk length 0 selects the default chunk size, so the body streams out without a
            // known total length.
            httpURLConnection.setChunkedStreamingMode(0);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The boundary "*****" declared here must match the "--*****" delimiters written
            // below.
            httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            httpURLConnection.setRequestProperty("uploaded_file", "fileName");
            dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            String[] files = (String[]) this.owner;
            // i2 counts bytes written across all files and is never reset, so progress is
            // cumulative over the whole upload.
            int i2 = 0;
            for (String str3 : files) {
                File file = new File(str3);
                // One path that is not a regular file aborts the whole upload with null, and the
                // finally block still closes the output stream.
                if (!file.isFile()) {
                    return null;
                }
                file.length();
                // The MIME type comes only from the file extension and stays null for an unknown
                // extension.
                String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(str3);
                String mimeTypeFromExtension = null;
                if (fileExtensionFromUrl != null) {
                    mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
                }
                // Non-video photo uploads are resized and rotated first
                if ((mimeTypeFromExtension == null || !mimeTypeFromExtension.contains("video")) && (("fileSendUploaderForMsg".equals(uploadType) || "profilePhoto".equals(uploadType) || "verificationPhoto".equals(uploadType) || "BSS".equals(uploadType) || "SPF".equals(uploadType)) && !"SPF".equals(uploadType))) {
                    // Because SPF is excluded again, scaling applies only to
                    // fileSendUploaderForMsg, profilePhoto, verificationPhoto and BSS. The
                    // returned file replaces the original for the size, bytes and filename that
                    // are sent.
                    file = ImageScaler.getInstance().scaleAndRotateImage(file);
                }
                // The whole file, scaled or not, is loaded into one array whose size is the int
                // cast of its length.
                int length2 = (int) file.length();
                byte[] bArr = new byte[length2];
                try (FileInputStream fileInputStream = new FileInputStream(file);
                     BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream)) {
                    bufferedInputStream.read(bArr, 0, length2);
                } catch (Throwable th) {
                    // A read failure is reported and ends the upload with null.
                    CrashReporter.instance.reportSafely(th, true);
                    return null;
                }
                dataOutputStream.writeBytes("--*****\r\n");
                // The part name is the MIME type string, which concatenation turns into "null"
                // when it is unknown. The filename is the name of the file actually sent.
                dataOutputStream.writeBytes("Content-Disposition: form-data;name=\"" + mimeTypeFromExtension + "\";filename=\"" + file.getName() + "\"\r\n");
                dataOutputStream.writeBytes("\r\n");
                // Writes in 1024-byte steps with a shorter final step; 2500 bytes go out as 1024,
                // 1024 and 452. Each step updates progress.
                for (int i3 = 0; i3 < length2; i3 += 1024) {
                    int i4 = length2 - i3;
                    if (i4 >= 1024) {
                        dataOutputStream.write(bArr, i3, 1024);
                        i2 += 1024;
                    } else {
                        dataOutputStream.write(bArr, i3, i4);
                        i2 += i4;
                    }
                    float f5 = i2;
                    ProgressDialog progressDialog = sendMessageTask.progressDialog;
                    if (progressDialog != null) {
                        // The dialog receives the cumulative byte count as its progress value.
                        progressDialog.setProgress(Math.round(f5));
                    }
                    ResponseHandler responseHandler = sendMessageTask.callback;
                    // Only a MediaRequester callback that has a service gets progress, posted
                    // through runOnUiThread on the MainActivity held by CallbackTask.
                    if (responseHandler instanceof MediaRequester) {
                        ImageLoader imageLoader = ((MediaRequester) responseHandler).service;
                        if (imageLoader != null) {
                            ((MainActivity) CallbackTask.getInstance().payload).runOnUiThread(new UiUpdateTask(imageLoader, f5, 0));
                        }
                    }
                }
                // CRLF ends this part's data before the next boundary.
                dataOutputStream.writeBytes("\r\n");
            }
            // The closing boundary carries a trailing "--". getInputStream then completes the
            // request and waits for the reply.
            dataOutputStream.writeBytes("--*****--\r\n");
            inputStream = httpURLConnection.getInputStream();
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                StringBuffer stringBuffer = new StringBuffer();
                // Response lines are joined without separators before the JSON is parsed.
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuffer.append(line);
                }
                if (!AppUtils.isEmpty(stringBuffer)) {
                    return new JSONObject(stringBuffer.toString());
                }
            }
            return null;
        } catch (Throwable th2) {
            CrashReporter.instance.reportSafely(th2, true);
            return null;
        } finally {
            // Cleanup errors are only printed, including the one from a stream that was never
            // opened, so the value returned above stands.
            try {
                dataOutputStream.flush();
                dataOutputStream.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Throwable th3) {
                th3.printStackTrace();
            }
        }
    }

    /**
     * Leaves every field null; initDefaults can then fill in the seven core fields.
     */
    public VersusSession() {
    }

    /**
     * Enters status 2. It ends other panel activity, takes the next joiner as guest and, when
     * there is one, shows the battle layout and starts an ExpiryTimer for the remaining time.
     * matchState is a received state, or null for a fresh battle. z2 asks the host to broadcast
     * the start.
     */
    public final void startCountdown(MatchState matchState, boolean z2) {
        BroadcastPanel broadcastPanel = (BroadcastPanel) this.owner;
        BroadcastBattleView broadcastBattleView = (BroadcastBattleView) this.iChatHelper;
        try {
            stopPlayback();
            ((Participant) this.payload).setBattleStatus(2);
            broadcastBattleView.removeVsGif(null);
            // The first joiner id is popped even when a state is passed in, and it decides whether
            // any layout or timer work happens below.
            Long longW = broadcastPanel.joinerManager.popFirstParticipantId();
            boolean z10 = matchState != null;
            // A fresh battle lasts 300 seconds against the popped joiner.
            if (!z10) {
                matchState = new MatchState();
                matchState.time = 300;
                matchState.guestProfileId = longW;
            }
            this.view = matchState;
            // With no joiner, status 2 and the state are still kept, but no layout, update or
            // timer follows.
            if (longW != null) {
                // z10 tells the callback whether the state was passed in rather than created here.
                EventCallback eventCallback = new EventCallback(1, this, z10);
                RelativeLayout layout = (RelativeLayout) broadcastBattleView.activity.findViewById(R.id.broadcast_join_player_layout);
                layout.post(new app.audio.transcode.ActionRunnable(broadcastBattleView, 16, layout, eventCallback));
                // Avatars load only when the remaining time is exactly 300, as it is for every
                // fresh battle.
                if (((MatchState) this.view).time == 300) {
                    Participant participant = broadcastPanel.joinerManager.findParticipantById(longW);
                    if (participant != null) {
                        broadcastBattleView.loadPlayerAvatars(participant.getProfile());
                    }
                }
                // updateScores and handleVsMessage pass false, so a start that was received is not
                // sent again.
                if (broadcastPanel.isHost() && z2) {
                    ((CallbackTask) this.helper).sendVsUpdate(null, matchState, 2);
                }
                cancelTimer();
                // The timer length is the remaining seconds in milliseconds, so 300 gives 300000.
                // The previous timer is cancelled first so that only one runs.
                ExpiryTimer expiryTimer = new ExpiryTimer(this, ((MatchState) this.view).time * 1000);
                this.timer = expiryTimer;
                expiryTimer.start();
            }
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }

    /**
     * Moves to status 1 between battles. It stops the timer and the battle view and plays an
     * animation. The host then either starts the next battle immediately or announces status 1.
     */
    public final void stopBroadcast() {
        BroadcastPanel broadcastPanel = (BroadcastPanel) this.owner;
        BroadcastBattleView broadcastBattleView = (BroadcastBattleView) this.iChatHelper;
        try {
            stopPlayback();
            cancelTimer();
            // This must be read before the status is overwritten. A battle that was counting (2)
            // or settled (3) leads to the VS gif.
            boolean z2 = ((Participant) this.payload).getBattleStatus() == 2 || ((Participant) this.payload).getBattleStatus() == 3;
            ((Participant) this.payload).setBattleStatus(1);
            broadcastBattleView.removeBattleView();
            boolean zI = broadcastPanel.joinerManager.hasParticipants();
            if (z2) {
                broadcastBattleView.showVsGif();
            } else if (!zI) {
                // With no earlier battle and no joiners waiting, the prepare animation plays
                // instead.
                broadcastBattleView.playPrepareAnimation();
            }
            if (broadcastPanel.isHost()) {
                if (zI) {
                    // When joiners are waiting, the host starts a new countdown at once, which
                    // sends status 2 instead of 1.
                    startCountdown(null, true);
                } else {
                    ((CallbackTask) this.helper).sendVsUpdate(null, null, 1);
                }
            }
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }

    /**
     * Ends versus mode (status 0) and removes the battle view. A host announces this unless z2 is
     * set. z10 replaces the status-0 update with ActionRunnable kind 1, posted on the activity's
     * main handler after 2 seconds.
     */
    public final void finishBroadcast(boolean z2, boolean z10) {
        cancelTimer();
        ((Participant) this.payload).setBattleStatus(0);
        BroadcastPanel broadcastPanel = (BroadcastPanel) this.owner;
        if (broadcastPanel.joinerManager.hasParticipants()) {
            broadcastPanel.joinerManager.refreshControlsState();
        }
        ((BroadcastBattleView) this.iChatHelper).removeBattleView();
        if (broadcastPanel.isHost() && !z2) {
            // This path casts host to LiveVideoBroadcastActivity, so the instance needs that
            // activity as its host.
            if (z10) {
                ((LiveVideoBroadcastActivity) this.host).getMainHandler().postDelayed(new ActionRunnable(this, 1), 2000L);
            } else {
                ((CallbackTask) this.helper).sendVsUpdate(null, null, 0);
            }
        }
    }

    /**
     * Settles a battle by comparing diamonds, showing each side's result and moving to status 3,
     * which the host announces. In every branch, showBattleResult's first argument picks the side
     * (true for self) and the second says whether that side is shown as winning.
     */
    public static void settleBattle(VersusSession session) {
        session.cancelTimer();
        MatchState matchState = (MatchState) session.view;
        int selfDiamonds = matchState.selfDiamonds;
        int guestDiamonds = matchState.guestDiamonds;
        Participant participant = (Participant) session.payload;
        CallbackTask conferenceSession = (CallbackTask) session.helper;
        BroadcastPanel broadcastPanel = (BroadcastPanel) session.owner;
        BroadcastBattleView broadcastBattleView = (BroadcastBattleView) session.iChatHelper;
        // For example, with self 120 and guest 80, self wins and the host sends the guest's 80
        // diamonds to self.
        if (selfDiamonds > guestDiamonds) {
            broadcastBattleView.showBattleResult(true, true);
            broadcastBattleView.showBattleResult(false, false);
            if (broadcastPanel.isHost()) {
                // The host sends the loser's diamond count over to the winner
                conferenceSession.sendWinnerDiamond(((MatchState) session.view).guestProfileId, participant.getId(),
                        ((MatchState) session.view).guestDiamonds);
            }
        } else if (selfDiamonds < guestDiamonds) {
            broadcastBattleView.showBattleResult(false, true);
            broadcastBattleView.showBattleResult(true, false);
            if (broadcastPanel.isHost()) {
                Long profileId = participant.getId();
                MatchState matchState2 = (MatchState) session.view;
                conferenceSession.sendWinnerDiamond(profileId, matchState2.guestProfileId, matchState2.selfDiamonds);
            }
        } else if (selfDiamonds > 0) {
            broadcastBattleView.showBattleResult(true, true);
            broadcastBattleView.showBattleResult(false, true);
        } else {
            broadcastBattleView.showBattleResult(true, false);
            broadcastBattleView.showBattleResult(false, false);
        }
        ((Participant) session.payload).setBattleStatus(3);
        if (((BroadcastPanel) session.owner).isHost()) {
            ((CallbackTask) session.helper).sendVsUpdate(null, null, 3);
        }
    }

    /**
     * Applies a received vs message to the session held by the helper CallbackTask, which may be a
     * different instance from this one. Parse failures in the winnerdiamond params are not caught
     * here.
     */
    public void handleVsMessage(String message) {
        CallbackTask conferenceSession = (CallbackTask) this.helper;
        boolean isWinnerDiamond = "winnerdiamond".equals(AppUtils.getParam(0, message, "vs_action"));
        VersusSession session = (VersusSession) conferenceSession.helper;
        // Every client applies a winnerdiamond transfer, the host included, but only while a
        // MatchState is held.
        if (isWinnerDiamond) {
            int amount = Integer.parseInt(AppUtils.getParam(0, message, "vs_amount"));
            // The sender id is parsed and then discarded; only the recipient id decides the
            // direction.
            Long.parseLong(AppUtils.getParam(0, message, "vs_fromProfileId"));
            Long toProfileId = Long.parseLong(AppUtils.getParam(0, message, "vs_toProfileId"));
            if (session.view != null) {
                boolean toSelf = ((Participant) session.payload).getId().equals(toProfileId);
                BroadcastBattleView broadcastBattleView = (BroadcastBattleView) session.iChatHelper;
                // Continuing the settle example, 80 sent to self turns 120–80 into 200–0. The
                // loser's score is clamped at 0, so a guest with 50 would also end at 0.
                if (toSelf) {
                    MatchState matchState = (MatchState) session.view;
                    matchState.selfDiamonds += amount;
                    if ((matchState.guestDiamonds -= amount) < 0) {
                        matchState.guestDiamonds = 0;
                    }
                    // Only the guest's profile count changes here: it drops by the amount when
                    // self gains and rises by it when the guest gains.
                    session.adjustDiamonds(amount * -1, matchState.guestProfileId);
                    broadcastBattleView.showDiamondBonus(amount, true);
                } else {
                    MatchState matchState = (MatchState) session.view;
                    matchState.guestDiamonds += amount;
                    if ((matchState.selfDiamonds -= amount) < 0) {
                        matchState.selfDiamonds = 0;
                    }
                    session.adjustDiamonds(amount, matchState.guestProfileId);
                    broadcastBattleView.showDiamondBonus(amount, false);
                }
                broadcastBattleView.updateBattleScore((MatchState) session.view);
            }
        } else if (!((BroadcastPanel) conferenceSession.owner).isHost()) {
            // Status updates are ignored on the host, which sends them through sendVsUpdate. On
            // other clients they map 1, 2, 0 and 3 to stopBroadcast, startCountdown,
            // finishBroadcast and a direct status-3 set.
            int iParseInt = -1;
            if ("update".equals(AppUtils.getParam(0, message, "vs_action"))) {
                String valueOrDefault = AppUtils.getParam(0, message, "vs_status");
                if (valueOrDefault != null) {
                    iParseInt = Integer.parseInt(valueOrDefault);
                }
            }
            if (iParseInt != -1) {
                if (iParseInt == 1) {
                    session.stopBroadcast();
                } else if (iParseInt == 2) {
                    // false stops the receiver from broadcasting the start again, and a fresh
                    // 300-second state is created.
                    session.startCountdown(null, false);
                } else if (iParseInt == 0) {
                    session.finishBroadcast(false, false);
                } else if (iParseInt == 3) {
                    ((Participant) session.payload).setBattleStatus(3);
                    if (((BroadcastPanel) session.owner).isHost()) {
                        ((CallbackTask) session.helper).sendVsUpdate(null, null, 3);
                    }
                }
            }
        }
    }

    /**
     * Adds delta to the diamond count on the given joiner's profile, first creating a zero
     * DiamondAmount or a zero count when either is missing. Unknown ids and missing profiles
     * change nothing. The result is not clamped, so a null count with delta -80 ends at -80.
     */
    public void adjustDiamonds(int delta, Long profileId) {
        Participant participant = ((BroadcastPanel) this.owner).joinerManager.findParticipantById(profileId);
        if (participant != null && participant.getProfile() != null) {
            if (participant.getProfile().getDiamonds() == null) {
                participant.getProfile().setDiamonds(new DiamondAmount(0));
            }
            if (participant.getProfile().getDiamonds().getCount() == null) {
                participant.getProfile().getDiamonds().setCount(0);
            }
            participant.getProfile().getDiamonds().setCount(participant.getProfile().getDiamonds().getCount().intValue() + delta);
        }
    }
}
