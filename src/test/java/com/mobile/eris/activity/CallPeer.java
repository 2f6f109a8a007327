/*
 * Plays the other phone in a call: it signs in as a user, opens that user's socket, and keeps its
 * own peer connection. Socket messages arrive on the socket client's thread. Each non-chat message
 * is acted on first, for example by applying an offer, answer or candidate, and is then queued for
 * `next`. The peer connection reports its results through the callbacks of this same object, which
 * write them back to the socket. Those messages are addressed to `partner`, set by `offer` or
 * taken from an incoming offer, so one of the two must happen before any description or candidate
 * is sent.
 */
package com.mobile.eris.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other user's device in a call: signed in on the stand-in server, its socket open as the app
 * opens it, and its own peer connection (the WebRTC stand-in) that offers or answers over the call
 * signalling, as the app on the other phone does.
 */
final class CallPeer implements PeerConnection.Observer, SdpObserver {

    final long id;
    /** The user on the stand-in server (sign-in and requests, as the chat tests' other user). */
    private final ChatPeer user;
    /** Every call signal that reached this device (mediaCall, createOffer, createAnswer, onicecandidate). */
    private final BlockingQueue<JSONObject> signals = new LinkedBlockingQueue<>();
    /**
     * ICE candidates that arrived before the connection existed or before it would take them. The
     * list is synchronized because the socket thread adds to it while the WebRTC callbacks drain
     * it.
     */
    private final List<IceCandidate> pendingCandidates = Collections.synchronizedList(new ArrayList<>());
    private final WebSocketClient socket;
    private PeerConnectionFactory factory;
    private PeerConnection connection;
    /**
     * The user id that every outgoing offer, answer and candidate is addressed to.
     */
    private long partner;
    /**
     * Volatile because the peer connection writes it from its own thread while tests read it
     * inside `waitFor`.
     */
    volatile PeerConnection.IceConnectionState iceState = PeerConnection.IceConnectionState.NEW;

    CallPeer(String email, String password) throws Exception {
        user = ChatPeer.signIn(email, password);
        id = user.id;
        // The socket address is built from the signed-in user's id and token, so the server links
        // this socket to Bob's session.
        socket = new WebSocketClient(new URI(server.StandInServer.SOCKET_URL + "/liveStream/" + id + "/M/true/am/1/" + user.token)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    // Chat messages are ignored; every other type is handled and queued.
                    if (!"chat".equals(json.optString("mtype"))) received(json);
                } catch (JSONException e) {
                    // A message that is not valid JSON stops the handling on the socket thread.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // Waits up to 10 seconds so that signals sent right after construction already find the
        // socket open.
        socket.connectBlocking(10, TimeUnit.SECONDS);
    }

    void close() throws InterruptedException {
        socket.closeBlocking();
        // The connection is disposed before the factory that created it; either may be null if no
        // call media was started.
        if (connection != null) connection.dispose();
        if (factory != null) factory.dispose();
    }

    /** A request of this user to the stand-in server; returns the reply. */
    JSONObject request(String path, String... params) throws Exception {
        return user.call(path, params);
    }

    /** Sends a call status (CRV, CRA, CAV, CAA, CAE, CSV, CSA) to the user. */
    void callStatus(long to, String status) throws JSONException {
        send(new JSONObject().put("mtype", "mediaCall").put("targetUserId", String.valueOf(to)).put("callStatus", status));
    }

    /**
     * The next call signal of the type that reached this device; the app's main looper runs
     * meanwhile (what the app posts to its UI thread, such as its ICE candidates, goes out there).
     */
    JSONObject next(String mtype) throws Exception {
        // Gives the signal 10 seconds to arrive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs the app's looper and then polls for 20 ms. Signals of any other type
            // are taken off the queue and dropped: asking for "createAnswer" while "mediaCall" is
            // queued first loses the "mediaCall".
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject signal = signals.poll(20, TimeUnit.MILLISECONDS);
            if (signal != null && mtype.equals(signal.getString("mtype"))) return signal;
        }
        throw new AssertionError("no " + mtype + " reached the other device");
    }

    /** Starts the media of the call to the user: this side offers. */
    void offer(long to) {
        // `partner` is set before the offer exists, because `onCreateSuccess` and `onIceCandidate`
        // address their messages with it.
        partner = to;
        open();
        // The offer arrives later in `onCreateSuccess`, which sends it.
        connection.createOffer(this, new MediaConstraints());
    }

    private void open() {
        // The setup runs at most once per device, so a later offer reuses the same connection and
        // tracks.
        if (connection != null) return;
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(RuntimeEnvironment.getApplication())
                .createInitializationOptions());
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        // The connection is created with an empty ICE server list.
        connection = factory.createPeerConnection(new ArrayList<>(), this);
        // One audio track and one video track are added, so Bob's offers and answers carry both
        // kinds of media.
        connection.addTrack(factory.createAudioTrack("peer-audio", factory.createAudioSource(new MediaConstraints())));
        connection.addTrack(factory.createVideoTrack("peer-video", factory.createVideoSource(false)));
    }

    private void received(JSONObject json) throws JSONException {
        String mtype = json.getString("mtype");
        if ("createOffer".equals(mtype)) {
            // An incoming offer sets the partner from its sender, so the answer and the candidates
            // go back to that user.
            partner = json.getLong("sourceUserId");
            open();
            connection.setRemoteDescription(this, description(json.getJSONObject("offerSDP")));
            connection.createAnswer(this, new MediaConstraints());
        } else if ("createAnswer".equals(mtype)) {
            // An answer is only expected after `offer` has opened the connection.
            connection.setRemoteDescription(this, description(json.getJSONObject("answerSDP")));
        } else if ("onicecandidate".equals(mtype)) {
            JSONObject c = json.getJSONObject("candidate");
            IceCandidate candidate = new IceCandidate(c.getString("sdpMid"), c.getInt("sdpMLineIndex"), c.getString("candidate"));
            // A candidate the connection cannot take yet is kept, and `onSetSuccess` retries it.
            if (connection == null || !connection.addIceCandidate(candidate)) pendingCandidates.add(candidate);
        }
        // Each message is queued only after it has been handled, so a test that sees it knows its
        // handling has at least started.
        signals.add(json);
    }

    private static SessionDescription description(JSONObject sdp) throws JSONException {
        // Reads the "type" ("offer" or "answer", as `onCreateSuccess` writes it) and the SDP text
        // into a session description.
        return new SessionDescription(SessionDescription.Type.fromCanonicalForm(sdp.getString("type").toUpperCase()), sdp.getString("sdp"));
    }

    void send(JSONObject json) {
        socket.send(json.toString());
    }


    // ---- the peer connection's results go out as the app's signalling writes them

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // The created offer or answer becomes the local description before it is sent. For an
        // offer the message is
        // `{"mtype":"createOffer","targetUserId":"<partner>","offerSDP":{"type":"offer","sdp":...}}`;
        // for an answer, "createAnswer" with "answerSDP".
        connection.setLocalDescription(this, sdp);
        try {
            boolean offer = sdp.type == SessionDescription.Type.OFFER;
            JSONObject body = new JSONObject().put("type", offer ? "offer" : "answer").put("sdp", sdp.description);
            send(new JSONObject().put("mtype", offer ? "createOffer" : "createAnswer")
                    .put("targetUserId", String.valueOf(partner)).put(offer ? "offerSDP" : "answerSDP", body));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onSetSuccess() {
        // Iterating a synchronized list needs its lock held. Candidates are only added once a
        // remote description exists, so a success on the local description alone leaves them
        // queued; those that still fail to add stay in the list.
        synchronized (pendingCandidates) {
            pendingCandidates.removeIf(candidate -> connection.getRemoteDescription() != null && connection.addIceCandidate(candidate));
        }
    }

    @Override
    public void onCreateFailure(String error) {
        // A failed create or set throws on the WebRTC callback thread and does not reach the test.
        throw new IllegalStateException(error);
    }

    @Override
    public void onSetFailure(String error) {
        throw new IllegalStateException(error);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try {
            // Written in the same shape that `received` reads ("sdpMid", "sdpMLineIndex",
            // "candidate").
            JSONObject body = new JSONObject().put("type", "candidate").put("sdpMLineIndex", candidate.sdpMLineIndex)
                    .put("sdpMid", candidate.sdpMid).put("candidate", candidate.sdp);
            send(new JSONObject().put("mtype", "onicecandidate").put("targetUserId", String.valueOf(partner)).put("candidate", body));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        // Read by tests to see when both sides are connected.
        iceState = newState;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onAddStream(MediaStream stream) {
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
    }
}
