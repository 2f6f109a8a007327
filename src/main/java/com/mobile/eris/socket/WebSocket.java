/*
 * Runs as an Android Service that keeps one WebSocket connection to the chat and live-stream
 * server, sends outgoing packets and routes every incoming packet to the right screen or call
 * object. connect builds the server URL from SessionState and allows at most one new attempt per
 * reconnectIntervalMs; disconnect clears that throttle. Outgoing chat packets are assembled as a
 * tagged string by buildAndSendChatMessage, wrapped in JSON with mtype "chat", recorded in
 * pendingRequests by dispatchMessage and written as a text frame by sendRaw. handleIncomingMessage
 * sends call-signalling mtypes to the shared CallSignaler and its PeerCall, and otherwise reads
 * tags out of chatMsg and branches on the packet type. In-app alerts are collected in the static
 * ActionDispatcher.queue by addAlertNotification, and lastCoiInfo carries state between successive
 * sends.
 */
package com.mobile.eris.socket;

import app.call.ActionDispatcher;
import app.call.CallSignaler;
import app.call.CallStateTask;
import app.call.MediaCallController;
import app.call.PeerCall;
import app.call.ResultCallback;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;

import app.ui.ChatInputPanel;
import app.ui.ChatWindow;
import app.ui.DeferredTask;
import app.ui.TabsController;

import app.chat.messaging.ChatActionTask;
import app.chat.messaging.PendingRequest;
import app.chat.messaging.ReactionNotifier;
import app.chat.messaging.RetryQueue;
import app.chat.messaging.SendMessageRunnable;
import app.chat.messaging.SocketClient;
import app.chat.messaging.WebSocketBinder;

import app.chat.request.ResponseHandler2;

import app.dialogs.DialogManager;
import app.dialogs.NotificationHelper;

import app.broadcast.BroadcastAnnouncement;
import app.broadcast.BroadcastListController;
import app.broadcast.BroadcastMessageHandler;
import app.broadcast.BroadcastTask;
import app.broadcast.PagerController;

import app.audio.transcode.ActionRunnable;
import app.audio.transcode.BackgroundTask;

import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.base2.PrefsManager;
import app.base2.SessionState;

import app.billing.StoreRequest;

import app.broadcast.invite.ContactListController;

import app.crypto.CipherConfig;

import app.storage.ImageLoader;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ChatSecureRunnable;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LiveVideoEndActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.activity.WebPaymentActivity;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.profile.UpdateUserFragment;

import com.mobile.android.eris.R;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.Role;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.exceptions.NotSendableException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.TextFrame;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Other components reach this service's public fields and methods through the binder returned by
 * onBind, which is built with this instance.
 */
public class WebSocket extends Service {

    /**
     * Null before the first connect and after disconnect; isConnected treats null as not
     * connected, so callers must check it before using the client directly.
     */
    public SocketClient socketClient = null;
    public final WebSocketBinder binder = new WebSocketBinder(this);
    /**
     * Overwritten by every connect call that gets past the connected check, even when the throttle
     * then skips the new connection, so only the latest callback is kept.
     */
    public AsyncCallback pendingTask;
    /**
     * Time of the last connection attempt in milliseconds. Null means no attempt since start or
     * since the last disconnect, which lets the next connect go ahead at once.
     */
    public Long lastConnectTime = null;
    /**
     * Throttle window for connect: with an attempt at t=0, a call at t=10000 is skipped because
     * 10000 < 15000, and a call at t=15000 opens a new connection.
     */
    public final long reconnectIntervalMs = 15000L;
    /**
     * Created on the first call-signalling message and reused afterwards, so every signalling
     * packet acts on the same target user, media types and PeerCall.
     */
    public CallSignaler mediaCallManager;
    /**
     * Called for every packet of type 200, with the parsed server response and the message id,
     * whether the response reports success or failure.
     */
    public AsyncCallback responseListener;
    /**
     * Created on the first broadcast status 402 that needs it and reused for later ones.
     */
    public BroadcastMessageHandler broadcastNotifier = null;
    /**
     * Last coi string computed while sending a type 400 packet; buildAndSendChatMessage compares
     * it with the current value to decide whether to send it again.
     */
    public String lastCoiInfo = null;
    /**
     * Its lock object also guards the search of RetryQueue.pendingRequests when a type 200
     * response arrives.
     */
    public final RetryQueue pendingRequests;

    public static final int DEFAULT_FLAG = 0;

    public WebSocket() {
        // The lock and removal list are filled in before the queue is published, because
        // handleIncomingMessage synchronizes on lock and synchronizing on a null reference throws
        // a NullPointerException.
        RetryQueue queue = new RetryQueue();
        queue.lock = new Object();
        queue.toRemove = new ArrayList<>();
        pendingRequests = queue;
    }

    /**
     * Stores the callback and, when allowed, replaces any existing client with a new one built
     * from the current session. Returns at once, without storing the callback, when the connection
     * is already open.
     */
    public final void connect(AsyncCallback task) {
        if (isConnected()) {
            return;
        }
        // The connected state is checked again inside the lock so that two threads calling at the
        // same moment cannot both start a client.
        synchronized (this) {
            try {
                this.pendingTask = task;
                // A new attempt needs both the throttle window to have passed (or no earlier
                // attempt) and the socket to still be closed.
                if ((lastConnectTime == null || DateUtils.currentTimeMillis() - lastConnectTime >= reconnectIntervalMs)
                        && !isConnected()) {
                    SessionState state = SessionState.DEFAULT;
                    if (state.settings == null || state.account == null) {
                        // Without server settings or a logged-in account no URL can be built, so
                        // nothing is attempted and lastConnectTime stays unchanged.
                        return;
                    }
                    Booking user = state.account;
                    // disconnect sets lastConnectTime to null, so the new attempt time must be
                    // stored after it, or the throttle would never hold.
                    disconnect();
                    lastConnectTime = DateUtils.currentTimeMillis();
                    String token = state.token;
                    if (token == null) {
                        // Without a session token the current time in milliseconds is used as the
                        // token path segment.
                        token = String.valueOf(DateUtils.currentTimeMillis());
                    }
                    // Resulting shape:
                    // <parentId>/liveStream/<bookingId>/<url>/true/am/<token>/<nickname>, with
                    // each value inserted as plain text without escaping.
                    String url = state.settings.getParentId()
                            + "/liveStream/" + user.getBookingId() + "/" + user.getUrl() + "/true/am/" + token + "/" + user.getNickname();
                    // A character that URI does not allow, such as a space in the nickname, throws
                    // URISyntaxException; the catch below reports it, and because lastConnectTime
                    // is already set the next attempt waits out the full window.
                    URI uri = new URI(url);
                    Draft_6455 draft = new Draft_6455();
                    socketClient = new SocketClient(this, uri, draft);
                    socketClient.connect();
                }
            } catch (Throwable e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * The field is copied into a local once, so a disconnect on another thread that nulls it
     * between the check and the call cannot cause a NullPointerException here.
     */
    public final boolean isConnected() {
        SocketClient client = this.socketClient;
        return client != null && client.getConnection().isOpen();
    }

    /**
     * Closes and forgets the client and clears the throttle, so the next connect can start a
     * connection at once. If close throws, the error is reported and both fields keep their old
     * values.
     */
    public final void disconnect() {
        try {
            SocketClient client = this.socketClient;
            if (client != null) {
                client.close();
                socketClient = null;
                this.lastConnectTime = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }

    // Builds a text frame for the packet and hands it to the socket engine
    public final void sendRaw(JSONObject packet) {
        // Callers must make sure a client exists; with a null socketClient the getConnection call
        // throws a NullPointerException.
        SocketClient client = this.socketClient;
        String text = packet.toString();
        org.java_websocket.WebSocket engine = client.getConnection();
        if (text == null) {
            throw new IllegalArgumentException("Cannot send 'null' data to a WebSocketImpl.");
        }
        Draft draft = engine.getDraft();
        // A WebSocket client must mask the frames it sends to the server, so masking is switched
        // on only when the connection's draft plays the client role.
        boolean mask = draft.getRole() == Role.CLIENT;
        TextFrame frame = new TextFrame();
        byte[] bytes;
        try {
            // Any failure to encode the text is turned into NotSendableException, so callers
            // handle one exception type for encoding and validation errors.
            bytes = text.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new NotSendableException("the text can't be encoded");
        }
        frame.setPayload(ByteBuffer.wrap(bytes));
        frame.setTransferemasked(mask);
        try {
            // Checks the frame against the protocol rules before sending; an invalid frame is
            // wrapped in NotSendableException instead of being written.
            frame.isValid();
        } catch (InvalidDataException e) {
            throw new NotSendableException(e);
        }
        // Any exception here is passed on to the caller: dispatchMessage catches and reports it,
        // while sendMessage(JSONObject) lets it escape.
        engine.sendFrame(Collections.<Framedata>singletonList(frame));
    }

    /**
     * Sends at once when the socket is open; otherwise the packet is wrapped in a ResultCallback
     * and handed to connect, which stores it as pendingTask. If the throttle blocks the new
     * connection, the packet is not sent by this call.
     */
    public final void sendMessage(final JSONObject packet) {
        if (isConnected()) {
            this.sendRaw(packet);
            return;
        }
        ResultCallback task = new ResultCallback(this, packet, 3);
        this.connect(task);
    }

    /** The name live's and people's senders use for buildAndSendChatMessage (same arguments). */
    public final void sendMessage(Long toId, String msg, String statusCode, String extra, Long packetId, Integer rcnt, Integer packetType) {
        buildAndSendChatMessage(toId, msg, statusCode, extra, packetId, rcnt, packetType);
    }

    /**
     * Unlike sendMessage(JSONObject), this never starts a connection. The packet is always
     * recorded in pendingRequests and is written only when the socket is open.
     */
    public final void dispatchMessage(JSONObject packet, Integer packetType, Long packetId, boolean isHighPriority) {
        try {
            // The connected state is read once and used both for the queue entry and for the send
            // decision, so the two always agree even if the socket closes in between.
            boolean connected = isConnected();
            // Recording comes before sending, so a packet whose send throws is still in the queue
            // with the state that was seen.
            pendingRequests.enqueueOrUpdate(packet, packetType, packetId, isHighPriority, connected);
            if (connected) {
                this.sendRaw(packet);
            }
        } catch (Throwable e) {
            // Every failure, including a send error from sendRaw, is reported here and never
            // reaches the caller.
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Adds an in-app alert or raises the count of an alert already queued. Alerts are grouped per
     * target user and alert type. Synchronized on the class because the queue is static and shared
     * by every caller.
     */
    public static void addAlertNotification(String packet, Long targetUserId, String message, int packetType) {

        // The queue the in-app alert pump (TaskCallback.dispatchPendingMap) polls; made on first use.
        synchronized (WebSocket.class) {
            try {
                if (ActionDispatcher.queue == null) {
                    ActionDispatcher.queue = new LinkedBlockingQueue<>();
                }
                // Only the exact stored value "false" switches in-app alerts off; a missing or any
                // other value keeps them on.
                String setting = PrefsManager.getInstance().getString("NOTIFY_INSIDE_ALERTS");
                if ("false".equals(setting)) {
                    return;
                }

                String alertType = null;

                // Packet types 47, 41 and 0 all count as messages, so they are merged into one
                // alert per user.
                if (packetType == 47 || packetType == 41 || packetType == 0) {
                    alertType = "TYPE_MESSAGE";
                } else if (packetType == 44) {
                    alertType = "TYPE_GIFT";
                } else if (packetType == 46) {
                    alertType = "TYPE_INTEREST";
                } else if (packetType == 48) {
                    alertType = "TYPE_COMMENT";
                } else if (packetType == 52) {
                    alertType = "TYPE_PHOTO_LIKE";
                } else if (packetType == 50) {
                    alertType = "TYPE_VISITOR";
                } else if (packetType == 35) {
                    alertType = "TYPE_REACTION";
                }

                // Any other packet type creates no alert, even inside the 41–52 range that
                // handleIncomingMessage passes here, for example 45 or 49.
                if (alertType == null) {
                    return;
                }

                // Example: target user 42 and packet type 44 give the key "42|TYPE_GIFT".
                String searchKey = targetUserId + "|" + alertType;

                Map<String, String> existingAlert = null;
                // Linear search through the queued maps; each map created below holds exactly one
                // key, so the first map containing the key is the one to update.
                for (Object entry : ActionDispatcher.queue) {
                    Map<String, String> bucket = (Map<String, String>) entry;
                    if (bucket.get(searchKey) != null) {
                        existingAlert = bucket;
                        break;
                    }
                }

                // The group id tag is copied from the raw packet; a blank value is stored as an
                // empty string so the entry always has three fields.
                String groupTag = AppUtils.extractTag(packet, "<grpId>");
                if (AppUtils.isBlank(groupTag)) {
                    groupTag = "";
                }

                if (existingAlert == null) {
                    existingAlert = new HashMap<>();
                    // A new entry is stored as "<message>|1|<groupTag>" and appended to the queue.
                    existingAlert.put(searchKey, message + "|1|" + groupTag);
                    ActionDispatcher.queue.add(existingAlert);
                } else {
                    String rawData = existingAlert.get(searchKey);
                    // The stored text is split on "|": the first message text is kept, the count
                    // goes up by one and the group tag is replaced by the latest. Example:
                    // "Ann|1|" becomes "Ann|2|" on the next call, whatever message this call
                    // passes.
                    String[] parts = rawData.split("\\|");
                    int currentCount = Integer.parseInt(parts[1]);
                    existingAlert.put(searchKey, parts[0] + "|" + (currentCount + 1) + "|" + groupTag);
                }
            } catch (Throwable e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * Parses one incoming JSON packet. Call-signalling mtypes are handled first and return early.
     * Anything else must carry a tagged chatMsg string, whose packet type picks the handling. JSON
     * errors and number-parsing errors outside the guarded branches are passed to the caller.
     */
    public final void handleIncomingMessage(String payload) throws JSONException {

        // set when an in-app alert was already queued for this packet
        boolean alertShown = false;

        if (!AppUtils.isBlank(payload)) {
            // Reverses the apostrophe escaping that buildAndSendChatMessage applies before
            // sending, so the JSON below parses the text as sent.
            payload = payload.replaceAll("&apos;", "'");
        }

        JSONObject root = new JSONObject(payload);

        // A packet without mtype throws JSONException here, before any handling.
        if ("createAnswer".equals(root.getString("mtype"))
                || "createOffer".equals(root.getString("mtype"))
                || "onicecandidate".equals(root.getString("mtype"))
                || "mediaCall".equals(root.getString("mtype"))) {
            // media call signalling
            if (mediaCallManager == null) {
                // The signaler is made without a controller; its context is read further down and
                // may be null, in which case the UI steps that need it are skipped.
                mediaCallManager = new CallSignaler(null);
            }
            CallSignaler signaler = mediaCallManager;
            // Packets with mtype "mediaCall" carry a call status; the other three signalling
            // mtypes carry an ICE candidate or an SDP and go to the branches further down.
            if (!"createAnswer".equals(root.getString("mtype"))
                    && !"createOffer".equals(root.getString("mtype"))
                    && !"onicecandidate".equals(root.getString("mtype"))) {
                if ("mediaCall".equals(root.getString("mtype"))) {
                    String callStatus = root.getString("callStatus");
                    // Statuses CSV and CSA only update the call screen through CallStateTask;
                    // every other status first records the sender as the call target and rebuilds
                    // the media types from the status.
                    if (!"CSV".equals(callStatus) && !"CSA".equals(callStatus)) {
                        signaler.targetUserId = root.getLong("sourceUserId");
                        signaler.buildMediaTypes(callStatus);
                        // CRA and CRV go to the offer path below; CAA, CAV and CRS stop the call;
                        // CAE closes the call screen; any other status changes only the target and
                        // media types.
                        if (!"CRA".equals(callStatus) && !"CRV".equals(callStatus)) {
                            if (!"CAA".equals(callStatus) && !"CAV".equals(callStatus) && !"CRS".equals(callStatus)) {
                                if ("CAE".equals(callStatus)) {
                                    MediaCallController controller = signaler.context;
                                    if (controller != null) {
                                        BaseActivity callActivity = controller.activity;
                                        if (callActivity != null) {
                                            signaler.callEnded = false;
                                            // The rejection toast appears only when the call never
                                            // became active; the call screen is finished in both
                                            // cases.
                                            if (!signaler.active) {
                                                callActivity.showToast(AppUtils.getString(R.string.broadcast_private_rejected));
                                            }
                                            // finished on its UI thread, after the toast posted there
                                            callActivity.runOnUiThread(callActivity::finish);
                                        }
                                    }
                                }
                            } else {
                                signaler.stopMediaCall();
                            }
                        } else {
                            // When a call screen already exists, this side creates the offer.
                            // Without one, a BackgroundTask is posted on the main activity
                            // instead.
                            MediaCallActivity callActivity = ActivityStack.findActivityByClass(MediaCallActivity.class);
                            if (callActivity != null) {
                                if (callActivity.paused) {
                                    CallbackTask callbackTask = CallbackTask.getInstance();
                                    // mediaTypes was rebuilt from this same status just above; its
                                    // "video" entry chooses CRV or CRA as the reply status when
                                    // the call screen is paused.
                                    String replyStatus = ((Boolean) signaler.mediaTypes.get("video")).booleanValue() ? "CRV" : "CRA";
                                    callbackTask.startMediaCall(null, replyStatus, false);
                                }
                                PeerCall peerCall = signaler.peerCall;
                                if (peerCall != null) {
                                    // Setting localOfferFirst makes the SDP branch below skip
                                    // createAnswer when the remote answer to this offer arrives.
                                    peerCall.localOfferFirst = true;
                                    peerCall.createOffer();
                                }
                            } else {
                                ((MainActivity) CallbackTask.getInstance().payload).runOnUiThread(new BackgroundTask(signaler, signaler, 2));
                            }
                        }
                    } else {
                        MediaCallController controller = signaler.context;
                        // CSV means video and CSA means audio, and that choice is passed to
                        // CallStateTask.
                        boolean video = "CSV".equals(callStatus);
                        if (controller != null && controller.activity != null) {
                            CallStateTask stateTask = new CallStateTask(controller, video, 0);
                            controller.activity.runOnUiThread(stateTask);
                        }
                    }
                }
            } else if (!root.isNull("candidate")) {
                JSONObject candidateJson = root.getJSONObject("candidate");
                // The candidate is rebuilt from the sdpMid, sdpMLineIndex and candidate fields of
                // the nested JSON object.
                IceCandidate candidate = new IceCandidate((String) candidateJson.get("sdpMid"),
                        candidateJson.getInt("sdpMLineIndex"), (String) candidateJson.get("candidate"));
                PeerCall peerCall = signaler.peerCall;
                if (peerCall != null) {
                    // Locking on the PeerCall keeps this step in line with other code that holds
                    // the same lock while it changes peerConnection or pendingCandidates.
                    synchronized (peerCall) {
                        try {
                            PeerConnection connection = peerCall.peerConnection;
                            if (connection != null) {
                                // While the pending queue exists, candidates are held in it
                                // instead of being applied; once it is null they go straight to
                                // the connection. Candidates that arrive before a peer connection
                                // exists are dropped.
                                ConcurrentLinkedQueue<IceCandidate> pendingCandidates = peerCall.pendingCandidates;
                                if (pendingCandidates != null) {
                                    pendingCandidates.add(candidate);
                                } else {
                                    connection.addIceCandidate(candidate);
                                }
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, false);
                        }
                    }
                }
            } else if (!root.isNull("answerSDP") || !root.isNull("offerSDP")) {
                JSONObject sdpJson;
                // When both keys are present, answerSDP is used.
                if (!root.isNull("answerSDP")) {
                    sdpJson = root.getJSONObject("answerSDP");
                } else {
                    sdpJson = root.getJSONObject("offerSDP");
                }
                SessionDescription description = new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm(sdpJson.getString("type").toUpperCase()),
                        (String) sdpJson.get("sdp"));
                PeerCall peerCall = signaler.peerCall;
                if (peerCall != null) {
                    synchronized (peerCall) {
                        try {
                            if (peerCall.peerConnection != null) {
                                String sdp = PeerCall.preferIsac(description.description);
                                // A new description is built because the SDP text returned by
                                // preferIsac replaces the received text, while the original type
                                // is kept.
                                SessionDescription remoteDescription = new SessionDescription(description.type, sdp);
                                peerCall.peerConnection.setRemoteDescription(peerCall.sdpObserver, remoteDescription);
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                    }
                    PeerCall currentCall = signaler.peerCall;
                    // The localOfferFirst flag, not which key arrived, decides whether
                    // createAnswer runs after the remote description is set.
                    if (!currentCall.localOfferFirst) {
                        synchronized (currentCall) {
                            try {
                                PeerConnection connection = currentCall.peerConnection;
                                if (connection != null) {
                                    connection.createAnswer(currentCall.sdpObserver, currentCall.offerConstraints);
                                }
                            } catch (Exception e) {
                                CrashReporter.instance.reportSafely(e, true);
                            }
                        }
                    }
                }
            }
            // Signalling packets end here, so none of them go through the chat handling below.
            return;
        }

        // chatMsg is a string of <tag>value</tag> pairs built by buildAndSendChatMessage on the
        // sending side, not a nested JSON object.
        String chatMsg = root.getString("chatMsg");

        String fromPid = AppUtils.extractTag(chatMsg, "<fp>");
        String toPid = AppUtils.extractTag(chatMsg, "<tp>");

        // A value of -1 on either the sender or the receiver side drops the packet before any
        // number parsing.
        if ("-1".equals(fromPid) || "-1".equals(toPid)) {
            return;
        }

        String msgName = AppUtils.extractTag(chatMsg, "<name>");
        String msgBody = AppUtils.extractTag(chatMsg, "<msg>");
        String msgSex = AppUtils.extractTag(chatMsg, "<sex>");
        String sysCd = AppUtils.extractTag(chatMsg, "<st>");
        String sysCont = AppUtils.extractTag(chatMsg, "<sb>");
        String id = AppUtils.extractTag(chatMsg, "<id>");
        // The packet type, the message id and both user ids must be numeric; a bad value throws
        // NumberFormatException, which is not caught here and reaches the caller.
        int packetType = Integer.parseInt(AppUtils.extractTag(chatMsg, "<pt>"));

        Long msgId = Long.parseLong(id);
        Long aid = Long.parseLong(fromPid);
        Long tid = Long.parseLong(toPid);

        // A body of "SystemMessage" is dropped unless the packet type is 31 or 101.
        if ("SystemMessage".equals(msgBody) && packetType != 31 && packetType != 101) {
            return;
        }

        boolean isCurrentChat = false;
        BaseActivity activity = ActivityStack.getTopActivity();
        // Class names are compared, so only an exact ChatActivity counts and a subclass would not.
        if (activity != null && activity.getClass().getName().equals(ChatActivity.class.getName())) {
            ChatActivity a1 = (ChatActivity) activity;
            if (a1.isGroupChat()) {
                Long grpId = null;
                if (chatMsg != null) {
                    String grpIdStr = AppUtils.extractTag(chatMsg, "<grpId>");
                    if (!AppUtils.isBlank(grpIdStr)) {
                        grpId = Long.parseLong(grpIdStr);
                    }
                }
                // In a group chat the packet belongs to the open chat when its grpId matches the
                // open group, except when it was sent by this account with a type other than 104.
                // Example: own id 42 sending type 0 does not count, while type 104 from 42 does.
                if (!(SessionState.DEFAULT.account.getBookingId().equals(aid) && packetType != 104)
                        && a1.group.getChatId().equals(grpId)) {
                    isCurrentChat = true;
                }
            } else if (a1.profile != null && a1.profile.getBookingId() != null && a1.profile.getBookingId().equals(aid)) {
                isCurrentChat = true;
            }
        }

        // Counts as backgrounded when no activity is on top or the top activity is paused; the
        // branches below use this to choose between system notifications and in-app updates.
        boolean backgrounded = ActivityStack.getTopActivity() == null || ActivityStack.getTopActivity().isPaused();
        if (packetType == 400) {
            try {
                // Type 400 packets with a blank status code are ignored. Status 160 goes to the
                // live invitation handler; every other status needs a <bsid> tag.
                if (!AppUtils.isBlank(sysCd)) {
                    int st = Integer.parseInt(sysCd);
                    if (160 == st) {
                        new ContactListController(ActivityStack.getTopActivity()).getListFooter().handleLiveInvitation(null, chatMsg, backgrounded);
                    } else {
                        String broadcastIdStr = AppUtils.extractTag(chatMsg, "<bsid>");
                        if (!AppUtils.isBlank(broadcastIdStr)) {
                            Long bsid = Long.parseLong(broadcastIdStr);
                            LiveVideoBroadcastActivity bact = ActivityStack.findActivityByClass(LiveVideoBroadcastActivity.class);
                            // Id of the broadcast shown by any LiveVideoBroadcastActivity in the
                            // stack, or null when there is none.
                            Long bcurrId = bact != null && bact.broadcastController != null && bact.broadcastController.broadcast != null
                                    ? bact.broadcastController.broadcast.getId()
                                    : null;
                            // Statuses 413, 415 and 416 go to the private checker of the broadcast
                            // list instead of the open broadcast screen.
                            if (st != 413 && st != 416 && st != 415) {
                                // With no broadcast screen open, statuses 424 and 427 raise a
                                // system notification: 424 with fixed text, 427 with text
                                // formatted from the message body.
                                if (bact == null && (st == 424 || st == 427)) {
                                    String groupName = null;
                                    if (st == 424) {
                                        groupName = AppUtils.getString(R.string.broadcast_notification_app_streaming);
                                    } else if (st == 427) {
                                        groupName = AppUtils.getString(R.string.broadcast_notification_group_streaming, msgBody);
                                    }
                                    NotificationHelper.INSTANCE.sendNotification(
                                            null,
                                            chatMsg,
                                            "TYPE_BRODCASTING",
                                            null,
                                            msgName,
                                            aid,
                                            groupName
                                    );
                                } else if (bact != null) {
                                    // The broadcast handler is used when the packet names the
                                    // broadcast that is open, or when the status is 409, 417 or
                                    // 440 and the broadcast id equals this account's own booking
                                    // id.
                                    boolean bfail = bact.broadcastController != null && bact.broadcastController.broadcast != null && bsid.equals(bact.broadcastController.broadcast.getId());
                                    boolean bpriv = (st == 409 || st == 417 || st == 440)
                                            && bsid.equals(SessionState.DEFAULT.account.getBookingId());
                                    if ((bfail || bpriv) && bact.broadcastController != null) {
                                        BroadcastMessageHandler handler = bact.broadcastController.requestManager;
                                        BroadcastTask task = new BroadcastTask(handler, sysCd, chatMsg, msgId, aid, tid, msgName, msgBody, msgSex);
                                        handler.activity.runOnUiThread(task);
                                    }
                                }
                            } else {
                                BroadcastListController fragment = PagerController.instance.listController;
                                if (fragment != null && fragment.privateChecker != null) {
                                    BroadcastMessageHandler handler = fragment.privateChecker;
                                    BroadcastTask task = new BroadcastTask(handler, sysCd, chatMsg, msgId, aid, tid, msgName, msgBody, msgSex);
                                    handler.activity.runOnUiThread(task);
                                }
                            }

                            // The top activity is read again because the tasks posted above may
                            // run before this point.
                            activity = ActivityStack.getTopActivity();
                            boolean broadcastVisible = false;
                            // A broadcast counts as visible when the top screen shows this
                            // broadcast, or when any broadcast screen finished at most 5000 ms
                            // ago. Example: finished 3000 ms ago makes it visible.
                            if (activity instanceof LiveVideoBroadcastActivity) {
                                LiveVideoBroadcastActivity b = (LiveVideoBroadcastActivity) activity;
                                broadcastVisible = b.broadcastController != null && b.broadcastController.broadcast != null && bsid.equals(b.broadcastController.broadcast.getId());
                            } else if (LiveVideoBroadcastActivity.finishTimestamp != null
                                    && DateUtils.currentTimeMillis() - LiveVideoBroadcastActivity.finishTimestamp <= 5000L) {
                                broadcastVisible = true;
                            }

                            // For a visible broadcast, status 402 sent by the broadcaster with a
                            // positive <bvc> count opens the end screen with the raw packet and
                            // body.
                            if (broadcastVisible && st == 402 && bsid.equals(aid) && chatMsg != null) {
                                String total = AppUtils.extractTag(chatMsg, "<bvc>");
                                if (!AppUtils.isBlank(total) && Integer.parseInt(total) > 0) {
                                    Intent endActivity = new Intent(activity, LiveVideoEndActivity.class);
                                    endActivity.putExtra("DATA", chatMsg);
                                    endActivity.putExtra("MSG", msgBody);
                                    activity.startActivity(endActivity);
                                }
                            }

                            // Status 402 for a broadcast that is not open here, and not sent by
                            // this account, is passed on to the shared broadcastNotifier.
                            if ((bcurrId == null || !bcurrId.equals(bsid)) && st == 402
                                    && !SessionState.DEFAULT.account.getBookingId().equals(aid)) {
                                if (broadcastNotifier == null) {
                                    broadcastNotifier = new BroadcastMessageHandler();
                                }
                                broadcastNotifier.sendCommand(bsid, "", 402);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any error in the type 400 handling is reported and does not reach the caller.
                CrashReporter.instance.reportSafely(e, true);
            }
        } else if (packetType == 750) {
            try {
                if (!AppUtils.isBlank(msgBody)) {
                    // Status "0" shows the body as a toast and "1" as an info dialog; any other
                    // status shows nothing.
                    if ("0".equals(sysCd)) {
                        ActivityStack.getTopActivity().showToast(msgBody);
                    } else if ("1".equals(sysCd)) {
                        DialogManager.showInfoDialog(msgBody);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } else if (packetType == 751) {
            try {
                if (!AppUtils.isBlank(msgBody)) {
                    if ("0".equals(sysCd)) {
                        ActivityStack.getTopActivity().showToast(msgBody);
                    } else if ("1".equals(sysCd)) {
                        DialogManager.showInfoDialog(msgBody);
                    }
                }
                // Besides the display, an "action" of "finish" in the sb JSON stores its "result"
                // on the store request and closes the web payment screen if it is on top.
                String action = AppUtils.getJsonField(0, sysCont, "action");
                if ("finish".equals(action)) {
                    String result = AppUtils.getJsonField(0, sysCont, "result");
                    StoreRequest.instance.result = result;
                    activity = ActivityStack.getTopActivity();
                    if (activity instanceof WebPaymentActivity) {
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } else if (packetType == 180) {
            // Only status 181 for the open chat is handled; the <csecured> tag set to "true" turns
            // the secure flag on and any other value turns it off.
            if (String.valueOf(181).equals(sysCd) && isCurrentChat) {
                activity = ActivityStack.getTopActivity();
                if (activity instanceof ChatActivity) {
                    ChatActivity chat = (ChatActivity) activity;
                    boolean setSecured = "true".equals(AppUtils.extractTag(chatMsg, "<csecured>"));
                    chat.runOnUiThread(new ChatSecureRunnable(chat, Boolean.FALSE, setSecured, false));
                }
            }
            return;
        } else {
            // Types 0, 1 and 100 are all handled as a plain message, and the alert code later sees
            // type 0, which maps to TYPE_MESSAGE.
            if (packetType == 0 || packetType == 1 || packetType == 100) {
                packetType = 0;
            }
            if (packetType == 0) {
                // Status 81 marks an error message, which changes both the tab notification and
                // how the open chat shows it.
                boolean errorMessage = String.valueOf(81).equals(sysCd);

                if (!isCurrentChat) {
                    // A backgrounded app or an error message updates only the tab; a foreground
                    // app also queues an in-app alert named after the sender.
                    if (backgrounded || errorMessage) {
                        TabsController.instance.notifyOnUiThread(
                                AppUtils.stripTags(msgBody),
                                aid
                        );
                    } else {
                        addAlertNotification(chatMsg, aid, msgName, packetType);
                        alertShown = true;

                        TabsController.instance.notifyOnUiThread(
                                AppUtils.stripTags(msgBody),
                                aid
                        );
                    }
                } else {
                    activity = ActivityStack.getTopActivity();
                    // isCurrentChat was worked out earlier, so the top activity is checked again;
                    // if it is no longer a chat screen nothing else is done.
                    if (!(activity instanceof ChatActivity)) {
                        return;
                    }

                    ChatActivity chatActivity = (ChatActivity) activity;
                    chatActivity.runOnUiThread(new ChatActionTask(chatActivity, msgName, 0));

                    if (errorMessage) {
                        chatActivity.runOnUiThread(new ActionRunnable(5, chatActivity, msgId, msgBody));
                    } else {
                        // The message id fills both the chat id and the extra id, which is what
                        // the reaction branch matches on later; sysCd goes into extraUrl and
                        // sysCont into title.
                        ChatRecord record = new ChatRecord();
                        record.setChatId(msgId);
                        record.setRead(false);
                        record.setExtraId(msgId);
                        record.setSenderId(aid);
                        record.setReceiverId(tid);
                        record.setExtraUrl(sysCd);
                        record.setTitle(sysCont);
                        record.setType("P");

                        Booking from = new Booking();
                        from.setUrl(msgSex);
                        from.setBookingId(aid);
                        from.setName(msgName);
                        // Age, city and country code come from the <info> block that
                        // buildAndSendChatMessage adds for group owners and members.
                        if (chatActivity.isGroupChat()) {
                            String bage = AppUtils.extractTag(chatMsg, "<bage>");
                            if (!AppUtils.isBlank(bage)) {
                                from.setAge(Integer.parseInt(bage));
                            }
                            String bcity = AppUtils.extractTag(chatMsg, "<bcity>");
                            if (!AppUtils.isBlank(bcity)) {
                                from.setSubtitle(bcity);
                            }
                            String bccode = AppUtils.extractTag(chatMsg, "<bccode>");
                            if (!AppUtils.isBlank(bccode)) {
                                from.setRegion(bccode);
                            }
                        }
                        record.setStatus(from);
                        record.setContent(AppUtils.stripTags(msgBody));
                        record.setCreateTime(DateUtils.currentTimestamp());

                        // For G or S image messages, a valid diamond attribute on the img tag
                        // replaces the title; the sender side inserts that attribute in
                        // buildAndSendChatMessage.
                        if (("G".equals(sysCd) || "S".equals(sysCd)) && msgBody != null && msgBody.contains("<img")) {
                            String diamond = AppUtils.getImgAttribute(msgBody, "diamond");
                            if (AppUtils.isValidDiamond(diamond)) {
                                record.setTitle(diamond);
                            }
                        }

                        chatActivity.runOnUiThread(new BackgroundTask(chatActivity, 15, record, false));
                    }

                    // When the app is in the foreground, a type 31 packet with body "R" and this
                    // message id goes back to the sender, carrying the group role tag when there
                    // is one; an incoming type 31 refreshes the open chat below.
                    if (!backgrounded) {
                        String gr = chatActivity.getGroupRole();
                        if (gr != null) {
                            gr = chatActivity.chatController.appendTag(null, "sb_gt", gr);
                        }
                        buildAndSendChatMessage(aid, "R", null, gr, msgId, null, 31);
                    }
                }

                BaseActivity topActivity = ActivityStack.getTopActivity();
                // Runs for every non-error plain message while an activity is on top, whether or
                // not its chat is open.
                if (topActivity != null && !errorMessage) {
                    topActivity.runOnUiThread(new SendMessageRunnable(chatMsg, sysCd, msgName, aid, msgBody, isCurrentChat, backgrounded));
                }

            } else if (packetType == 200) {
                try {
                    // The body of a type 200 packet is a JSON server response; invalid JSON throws
                    // and is reported by the catch below.
                    JSONObject json = new JSONObject(msgBody);
                    synchronized (pendingRequests.lock) {
                        // The matching pending request is found by the id read from chatMsg and
                        // marked expired; the search stops at the first match, and no match leaves
                        // the queue unchanged.
                        String associatedPacketId = AppUtils.getJsonField(0, chatMsg, "id");
                        if (!AppUtils.isBlank(associatedPacketId)) {
                            long associatedPacketIdNumber = Long.parseLong(associatedPacketId);
                            PendingRequest request = null;
                            for (Object entry : RetryQueue.pendingRequests) {
                                PendingRequest pd = (PendingRequest) entry;
                                if (pd.requestId == associatedPacketIdNumber) {
                                    request = pd;
                                    break;
                                }
                            }
                            if (request != null) {
                                request.expired = true;
                            }
                        }
                    }
                    ServerResponse response = ResponseHandler2.parseResponse(json, true);
                    // Every response goes through the shared error handling with code 27 on the
                    // main activity before any check here.
                    ResponseHandler2.INSTANCE.handleError((MainActivity) CallbackTask.getInstance().payload, 27, response);

                    // On failure, messages with this id are removed from the open chat, and status
                    // 80 also shows the server's message text when there is one.
                    if (!response.isSuccess()) {
                        activity = ActivityStack.getTopActivity();
                        if (activity instanceof ChatActivity) {
                            ChatActivity chatActivity = (ChatActivity) activity;
                            if (chatActivity.presenter != null) {
                                chatActivity.presenter.removeMessages(msgId);
                            }
                        }
                        // Show notification for 80
                        if (activity != null && String.valueOf(80).equals(sysCd) && !AppUtils.isBlank(response.getMessage())) {
                            activity.showMsg(response.getMessage());
                        }
                    }

                    if (responseListener != null) {
                        responseListener.onSuccesfull(response, msgId);
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
            } else if (packetType == 32) {
                if (isCurrentChat) {
                    activity = ActivityStack.getTopActivity();
                    ChatWindow mbr = ((ChatActivity) activity).presenter;
                    if (mbr != null) {
                        mbr.activity.runOnUiThread(new BackgroundTask(mbr, msgBody, 7));
                    }
                }
            } else if (packetType == 150 && 151 == Integer.parseInt(sysCd)) {
                ImageLoader.getInstance().showStoryNotification(ActivityStack.getTopActivity(), chatMsg, aid, msgName, sysCd);
            } else if (packetType == 35) {
                // In the open chat with the app in the foreground, the record whose chat id or
                // extra id matches gets sysCont as its new title and the list is refreshed; only
                // the first match is changed.
                if (!backgrounded && isCurrentChat) {
                    activity = ActivityStack.getTopActivity();
                    ChatActivity a = (ChatActivity) activity;
                    if (a.presenter != null) {
                        ChatWindow mbr = a.presenter;
                        if (mbr.messageBundle != null && mbr.messageBundle.getItems() != null) {
                            if (mbr.messageBundle.getItems().length > 0) {
                                for (final ChatRecord message : mbr.messageBundle.getItems()) {
                                    if (msgId.equals(message.getChatId()) || msgId.equals(message.getExtraId())) {
                                        message.setTitle(sysCont);
                                        mbr.activity.runOnUiThread(new DeferredTask(mbr, 0));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Otherwise a foreground app queues a TYPE_REACTION in-app alert and a
                    // backgrounded one hands the reaction to ReactionNotifier.
                    if (!backgrounded) {
                        addAlertNotification(chatMsg, aid, msgName, packetType);
                        alertShown = true;
                    } else {
                        activity = ActivityStack.getTopActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new ReactionNotifier(
                                    chatMsg, sysCd, msgName, aid, msgBody, sysCont, backgrounded));
                        }
                    }
                }
            } else if (packetType == 30) {
                // In the open chat the sender state is switched on now and back off 10000 ms later
                // on the main looper; other chats only update the tab.
                if (isCurrentChat) {
                    ChatActivity chatActivity = (ChatActivity) ActivityStack.getTopActivity();
                    chatActivity.runOnUiThread(new ChatActionTask(chatActivity, msgName, 1));
                    new Handler(Looper.getMainLooper()).postDelayed(
                            new ChatActionTask(chatActivity, msgName, 2),
                            10000L
                    );
                } else {
                    TabsController.instance.notifyOnUiThread(
                            null,
                            aid
                    );
                }
            } else if (packetType == 31) {
                if (isCurrentChat) {
                    activity = ActivityStack.getTopActivity();
                    ChatActivity a = (ChatActivity) activity;
                    ChatWindow mbr = a.presenter;
                    if (mbr != null && mbr.activity != null) {
                        mbr.activity.runOnUiThread(new DeferredTask(mbr, 1));
                    }
                }
            } else if (packetType == 101) {
                if (isCurrentChat) {
                    activity = ActivityStack.getTopActivity();
                    ChatActivity a = (ChatActivity) activity;
                    ChatWindow mbr = a.presenter;
                    // The open chat's profile is reloaded with request code 74 for the presenter's
                    // profile id.
                    if (mbr != null) {
                        ((ImageLoader) MainActivity.services.imageLoader).loadProfile(
                                mbr,
                                74,
                                true,
                                String.valueOf(mbr.profileId)
                        );
                    }
                }
            } else if (packetType == 104) {
                if (isCurrentChat) {
                    activity = ActivityStack.getTopActivity();
                    ChatActivity a = (ChatActivity) activity;
                    // Only group chats take the member list, which is parsed from the body; a
                    // parse error is reported and leaves the members as they were.
                    if (a.isGroupChat() && a.isGroupChat()) {
                        ChatWindow mbr = a.presenter;
                        // record group members
                        try {
                            mbr.groupMembers = BroadcastAnnouncement.parseViewers(msgBody);
                            mbr.activity.runOnUiThread(new DeferredTask(mbr, 2));
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                    }
                }
            } else if (packetType == 61) {
                UpdateUserFragment.getInstance().loadUserAccountAfterPuchaseByOtherProfile(msgBody);
            }

            // Types 41 to 52 raise an in-app alert for chats that are not open while the app is in
            // the foreground, unless one was already queued above; types in that range with no
            // alert mapping are ignored by addAlertNotification.
            if (packetType >= 41 && packetType <= 52 && !isCurrentChat && !backgrounded && !alertShown) {
                addAlertNotification(chatMsg, aid, msgName, packetType);
            }
        }
    }

    /**
     * Sends a packet with a fresh id and no status code, extra text or retry count.
     */
    public final void sendStatus(Long toId, String msg, Integer packetType) {
        buildAndSendChatMessage(toId, msg, null, null, DateUtils.generateUniqueId(), null, packetType);
    }

    /**
     * Builds the tagged chat string from the logged-in account and the arguments, wraps it in
     * single-quoted JSON and hands it to dispatchMessage. Every failure, including a missing
     * account or a null packetType, is reported and nothing is sent.
     */
    public final void buildAndSendChatMessage(
            Long toId, String msg, String statusCode, String extra, Long packetId, Integer rcnt, Integer packetType) {
        try {
            if (packetId == null) {
                packetId = DateUtils.generateUniqueId();
            }
            Booking user = SessionState.DEFAULT.account;
            Long fromId = user.getBookingId();
            Long pid = user.getParentId();
            Long aid = user.getOwnerId();
            String sex = user.getUrl();
            String name = user.getName();

            // Type 400 packets with status 417, 432 or 465 from an account in state "L" go out
            // under the name "Admin".
            if (400 == packetType && "L".equals(user.getState()) && (
                    String.valueOf(417).equals(statusCode)
                    || String.valueOf(432).equals(statusCode)
                    || String.valueOf(465).equals(statusCode))) {
                name = "Admin";
            }

            // For G or S image messages without a diamond attribute, one is inserted from
            // parseDataAge(extra). Example: "<img src=x>" with 5 becomes "<img diamond=\"5\"
            // src=x>".
            if (("G".equals(statusCode) || "S".equals(statusCode)) && msg != null && msg.contains("<img") && !msg.contains("diamond=")) {
                Integer age = ChatInputPanel.getInstance().parseDataAge(extra);
                if (age != null) {
                    msg = msg.replaceFirst("<img ", "<img diamond=\"" + age + "\"  ");
                }
            }

            // Values are joined as plain text, so null arguments appear as the text "null"; for
            // example sendStatus produces "<st>null</st><sb>null</sb>".
            String userQuery = "<id>" + packetId + "</id><fp>" + fromId + "</fp><sex>" + sex + "</sex><tp>" + toId + "</tp>"
                    + "<name>" + name + "</name><pid>" + pid + "</pid><aid>" + aid + "</aid>"
                    + "<msg>" + msg + "</msg><source>eris</source><pt>" + packetType + "</pt><st>" + statusCode + "</st><sb>" + extra + "</sb><cp>" + ResponseHandler2.buildUserQuery(true) + "</cp>";

            String key = null;
            try {
                // The receiver id encrypted with the shared cipher key goes into <tk>; if
                // encryption fails, the tag holds "null".
                key = AppUtils.encrypt(String.valueOf(toId), CipherConfig.key);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, false);
            }
            userQuery += "<tk>" + key + "</tk>";

            // The retry count is added only to type 0 packets.
            if (rcnt != null && packetType == 0) {
                userQuery += "<rcnt>" + rcnt + "</rcnt>";
            }

            userQuery += "<mtime>" + DateUtils.gmtNow() + "</mtime>";

            // send user info
            if (String.valueOf(401).equals(statusCode)
                    || String.valueOf(414).equals(statusCode)
                    || (extra != null && (
                    extra.contains("group_owner")
                    || extra.contains("group_member")
            ))) {
                userQuery += "<info>"
                        + (user.isVisible() ? "" : "<bage>" + user.getAge() + "</bage>")
                        + "<bcity>" + user.getSubtitle() + "</bcity>"
                        + "<bccode>" + user.getRegion() + "</bccode>"
                        + "</info>";
            }

            // Every type 400 packet except status 412 carries a <coi> tag, which may be empty.
            if (400 == packetType
                    && !String.valueOf(412).equals(statusCode)) {
                // coi info is sent when it changed, or always for these status codes
                boolean sendUserInfo = String.valueOf(401).equals(statusCode)
                        || String.valueOf(409).equals(statusCode);
                String coiInfo = "";
                try {
                    String currentCoiInfo = AppUtils.getCoiInfo(SessionState.DEFAULT.account);
                    // The first call only records the value and sends it only for statuses 401 and
                    // 409. Later, a changed value is always sent and an unchanged one only for
                    // those statuses. Example: stored "A", current "B" sends "B"; current "B"
                    // again with status 402 sends an empty tag.
                    if (this.lastCoiInfo != null && !this.lastCoiInfo.equals(currentCoiInfo)) {
                        this.lastCoiInfo = currentCoiInfo;
                        coiInfo = currentCoiInfo;
                    } else {
                        this.lastCoiInfo = currentCoiInfo;
                        if (sendUserInfo) {
                            coiInfo = currentCoiInfo;
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                userQuery += "<coi>" + coiInfo + "</coi>";
            }

            // Apostrophes are escaped because the JSON below is delimited with single quotes;
            // handleIncomingMessage reverses this on receipt.
            userQuery = userQuery.replaceAll("'", "&apos;");
            // Backslashes are doubled so that the JSON parser reads them back as single
            // backslashes instead of escape sequences.
            userQuery = userQuery.replace("\\", "\\\\");

            // org.json accepts single-quoted strings, so this text parses into a JSONObject with
            // mtype, targetUserId and chatMsg.
            String chatMessage = "{"
                    + "'mtype':'chat',"
                    + "'targetUserId':'" + toId + "',"
                    + "'chatMsg':'"
                    + userQuery
                    + "'}";

            JSONObject json = new JSONObject(chatMessage);
            // Goes through dispatchMessage, so the packet is recorded for retry and sent only if
            // the socket is open right now.
            dispatchMessage(json, packetType, packetId, false);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Every bind receives the same binder instance made when the service was created.
        return binder;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after the system kills it, with a null
        // intent on restart.
        return START_STICKY;
    }

}
