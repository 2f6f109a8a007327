// Stand-in for the modified WebRTC's PeerConnection (not served; the media transport, cameras, microphones and
// renderers are devices). It does the signalling work for real: it writes offers and answers (SDP) for its
// transceivers, keeps the signalling state machine, gathers one local host candidate per media section and hands it
// to the observer, takes the remote description's tracks as remote streams, and once both descriptions are set and a
// remote candidate is known it reports ICE and the connection as checking, then connected. No media flows: the
// statistics count no packets. Observers are called on the factory's signalling thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Unlike WebRTC's class, it has no createDataChannel, getTransceivers or setConfiguration, and the
 * description getters return the stored objects where WebRTC builds new ones.
 */
public class PeerConnection {
    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum PeerConnectionState {
        NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidateError(IceCandidateErrorEvent event) {
        }

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        default void onRemoveTrack(RtpReceiver receiver) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    /**
     * Holds one uri, unlike WebRTC's IceServer, which also keeps a list of urls and is built with
     * a builder.
     */
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + " [" + username + ":" + password + "]";
        }
    }

    /** One media section of a description. */
    private static final class Section {
        String kind;
        String mid;
        String direction = "sendrecv";
        String streamId;
        String trackId;
        boolean hasCandidate;

        boolean sends() {
            return direction.equals("sendrecv") || direction.equals("sendonly");
        }

        boolean receives() {
            return direction.equals("sendrecv") || direction.equals("recvonly");
        }
    }

    private static final Random RANDOM = new Random();

    private final ExecutorService signalingThread;
    private final Observer observer;
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final String iceUfrag = token(8);
    private final String icePwd = token(24);
    private final String streamId = token(12);
    private final long sessionId = Math.abs(RANDOM.nextLong());
    private int sdpVersion = 1;
    private int nextMid;
    private volatile Thread thread;

    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private PeerConnectionState connectionState = PeerConnectionState.NEW;
    private IceCandidate localCandidate;
    private IceCandidate remoteCandidate;
    private boolean gathered;
    private volatile boolean closed;
    private volatile boolean disposed;

    PeerConnection(ExecutorService signalingThread, Observer observer) {
        this.signalingThread = signalingThread;
        this.observer = observer;
    }

    private static String token(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private void post(Runnable task) {
        signalingThread.execute(() -> {
            thread = Thread.currentThread();
            task.run();
        });
    }

    /** Runs the task on the signalling thread and waits for it (at once when already on it). */
    private void runSync(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
            return;
        }
        try {
            Future<?> f = signalingThread.submit(() -> {
                thread = Thread.currentThread();
                task.run();
            });
            f.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- tracks and transceivers

    public RtpSender addTrack(MediaStreamTrack track) {
        return addTrack(track, new ArrayList<>());
    }

    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        MediaStreamTrack.MediaType type = track.mediaType();
        for (RtpTransceiver t : transceivers) {
            if (t.getMediaType() == type && t.getSender().track() == null) {
                t.getSender().setTrack(track, false);
                if (t.getDirection() == RtpTransceiver.RtpTransceiverDirection.RECV_ONLY) {
                    t.setDirection(RtpTransceiver.RtpTransceiverDirection.SEND_RECV);
                }
                return t.getSender();
            }
        }
        return newTransceiver(type, track, RtpTransceiver.RtpTransceiverDirection.SEND_RECV, null).getSender();
    }

    public synchronized RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        return newTransceiver(mediaType, null, init.direction(), null);
    }

    private RtpTransceiver newTransceiver(MediaStreamTrack.MediaType type, MediaStreamTrack track,
                                          RtpTransceiver.RtpTransceiverDirection direction, String mid) {
        RtpSender sender = new RtpSender(token(8), type, track);
        RtpTransceiver t = new RtpTransceiver(type, mid, sender, direction);
        transceivers.add(t);
        return t;
    }

    /**
     * Package-private here, while WebRTC's getSenders and getReceivers are public.
     */
    synchronized List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (RtpTransceiver t : transceivers) {
            senders.add(t.getSender());
        }
        return senders;
    }

    synchronized List<RtpReceiver> getReceivers() {
        List<RtpReceiver> receivers = new ArrayList<>();
        for (RtpTransceiver t : transceivers) {
            if (t.getReceiver() != null) {
                receivers.add(t.getReceiver());
            }
        }
        return receivers;
    }

    /** The sender of the first audio section (a member of the modified WebRTC). */
    public synchronized RtpSender getAudioSender() {
        for (RtpTransceiver t : transceivers) {
            if (t.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
                return t.getSender();
            }
        }
        return null;
    }

    /** The receiver of the first audio section that receives (a member of the modified WebRTC). */
    public synchronized RtpReceiver getAudioReceiver() {
        for (RtpTransceiver t : transceivers) {
            if (t.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO && t.getReceiver() != null) {
                return t.getReceiver();
            }
        }
        return null;
    }

    // ---- descriptions

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (closed) {
                sdpObserver.onCreateFailure("the connection is closed");
                return;
            }
            synchronized (this) {
                if (constraints != null) {
                    wantToReceive(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, constraints.isTrue("OfferToReceiveAudio"));
                    wantToReceive(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, constraints.isTrue("OfferToReceiveVideo"));
                }
                for (RtpTransceiver t : transceivers) {
                    if (t.getMid() == null) {
                        assignMid(t, String.valueOf(nextMid++));
                    }
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, writeDescription(null)));
        });
    }

    private void wantToReceive(MediaStreamTrack.MediaType type, boolean wanted) {
        if (!wanted) {
            return;
        }
        for (RtpTransceiver t : transceivers) {
            if (t.getMediaType() == type) {
                return;
            }
        }
        newTransceiver(type, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY, null);
    }

    private static void assignMid(RtpTransceiver t, String mid) {
        t.setMid(mid);
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription remote;
            synchronized (this) {
                remote = remoteDescription;
            }
            // An answer is refused in HAVE_LOCAL_PRANSWER as well, where WebRTC can still create
            // one.
            if (closed || signalingState != SignalingState.HAVE_REMOTE_OFFER || remote == null) {
                sdpObserver.onCreateFailure("an answer needs a remote offer (state " + signalingState + ")");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, writeDescription(parse(remote.description))));
        });
    }

    /** Writes the description of the transceivers; an answer follows the sections of the offer. */
    private synchronized String writeDescription(List<Section> offer) {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(sessionId).append(' ').append(sdpVersion++).append(" IN IP4 127.0.0.1\r\n");
        sdp.append("s=-\r\nt=0 0\r\n");
        List<RtpTransceiver> order = new ArrayList<>();
        if (offer == null) {
            order.addAll(transceivers);
        } else {
            for (Section s : offer) {
                RtpTransceiver t = byMid(s.mid);
                if (t != null) {
                    order.add(t);
                }
            }
        }
        sdp.append("a=group:BUNDLE");
        for (RtpTransceiver t : order) {
            sdp.append(' ').append(t.getMid());
        }
        sdp.append("\r\na=msid-semantic: WMS ").append(streamId).append("\r\n");
        for (RtpTransceiver t : order) {
            boolean audio = t.getMediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
            MediaStreamTrack track = t.getSender().track();
            boolean send = track != null && t.getDirection() != RtpTransceiver.RtpTransceiverDirection.RECV_ONLY
                    && t.getDirection() != RtpTransceiver.RtpTransceiverDirection.INACTIVE;
            boolean receive = t.getDirection() != RtpTransceiver.RtpTransceiverDirection.SEND_ONLY
                    && t.getDirection() != RtpTransceiver.RtpTransceiverDirection.INACTIVE;
            if (offer != null) {
                Section s = sectionOf(offer, t.getMid());
                send &= s.receives();
                receive &= s.sends();
            }
            sdp.append(audio ? "m=audio 9 UDP/TLS/RTP/SAVPF 111 103\r\n" : "m=video 9 UDP/TLS/RTP/SAVPF 96 98 35\r\n");
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=ice-ufrag:").append(iceUfrag).append("\r\n");
            sdp.append("a=ice-pwd:").append(icePwd).append("\r\n");
            sdp.append("a=mid:").append(t.getMid()).append("\r\n");
            sdp.append(send && receive ? "a=sendrecv" : send ? "a=sendonly" : receive ? "a=recvonly" : "a=inactive").append("\r\n");
            if (send) {
                sdp.append("a=msid:").append(streamId).append(' ').append(track.id()).append("\r\n");
            }
            sdp.append("a=rtcp-mux\r\n");
            if (audio) {
                sdp.append("a=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n");
            } else {
                sdp.append("a=rtpmap:96 VP8/90000\r\na=rtpmap:98 VP9/90000\r\na=rtpmap:35 AV1/90000\r\n");
            }
        }
        return sdp.toString();
    }

    private static Section sectionOf(List<Section> sections, String mid) {
        for (Section s : sections) {
            if (s.mid.equals(mid)) {
                return s;
            }
        }
        return null;
    }

    private RtpTransceiver byMid(String mid) {
        for (RtpTransceiver t : transceivers) {
            if (mid != null && mid.equals(t.getMid())) {
                return t;
            }
        }
        return null;
    }

    private static List<Section> parse(String sdp) {
        List<Section> sections = new ArrayList<>();
        Section current = null;
        for (String raw : sdp.split("\n")) {
            String line = raw.trim();
            if (line.startsWith("m=")) {
                current = new Section();
                current.kind = line.startsWith("m=video") ? MediaStreamTrack.VIDEO_TRACK_KIND : MediaStreamTrack.AUDIO_TRACK_KIND;
                current.mid = String.valueOf(sections.size());
                sections.add(current);
            } else if (current != null) {
                if (line.startsWith("a=mid:")) {
                    current.mid = line.substring(6);
                } else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly") || line.equals("a=inactive")) {
                    current.direction = line.substring(2);
                } else if (line.startsWith("a=msid:")) {
                    String[] ids = line.substring(7).split(" ");
                    current.streamId = ids[0];
                    current.trackId = ids.length > 1 ? ids[1] : ids[0];
                } else if (line.startsWith("a=candidate:")) {
                    current.hasCandidate = true;
                }
            }
        }
        return sections;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            SignalingState next = nextState(true, sdp.type);
            if (closed || next == null) {
                sdpObserver.onSetFailure("can't set a local " + sdp.type.canonicalForm() + " in state " + signalingState);
                return;
            }
            synchronized (this) {
                localDescription = sdp;
            }
            sdpObserver.onSetSuccess();
            changeSignaling(next);
            gather();
            connectWhenReady();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            SignalingState next = nextState(false, sdp.type);
            if (closed || next == null) {
                sdpObserver.onSetFailure("can't set a remote " + sdp.type.canonicalForm() + " in state " + signalingState);
                return;
            }
            List<Section> sections = parse(sdp.description);
            List<MediaStream> newStreams = new ArrayList<>();
            List<RtpTransceiver> newReceivers = new ArrayList<>();
            synchronized (this) {
                remoteDescription = sdp;
                for (Section s : sections) {
                    RtpTransceiver t = matchSection(s);
                    if (s.hasCandidate && remoteCandidate == null) {
                        remoteCandidate = new IceCandidate(s.mid, sections.indexOf(s), "candidate from the description");
                    }
                    // Only a sending section with an a=msid line gains a receiver here; WebRTC
                    // also creates the remote track for a sending section without msid.
                    if (s.sends() && s.trackId != null && t.getReceiver() == null) {
                        MediaStreamTrack track = MediaStreamTrack.VIDEO_TRACK_KIND.equals(s.kind)
                                ? new VideoTrack(s.trackId) : new AudioTrack(s.trackId);
                        t.setReceiver(new RtpReceiver(token(8), track));
                        MediaStream stream = remoteStreams.get(s.streamId);
                        if (stream == null) {
                            stream = new MediaStream(s.streamId);
                            remoteStreams.put(s.streamId, stream);
                            newStreams.add(stream);
                        }
                        if (track instanceof VideoTrack) {
                            stream.videoTracks.add((VideoTrack) track);
                        } else {
                            stream.audioTracks.add((AudioTrack) track);
                        }
                        newReceivers.add(t);
                    }
                }
            }
            for (MediaStream stream : newStreams) {
                observer.onAddStream(stream);
            }
            for (RtpTransceiver t : newReceivers) {
                // Each new track is reported with every remote stream seen so far, where WebRTC
                // passes only the streams that track belongs to.
                observer.onAddTrack(t.getReceiver(), remoteStreams.values().toArray(new MediaStream[0]));
                observer.onTrack(t);
            }
            sdpObserver.onSetSuccess();
            changeSignaling(next);
            connectWhenReady();
        });
    }

    /** The transceiver for a remote section: by mid, else the first of its kind not yet negotiated, else a new one. */
    private RtpTransceiver matchSection(Section s) {
        RtpTransceiver t = byMid(s.mid);
        if (t != null) {
            return t;
        }
        MediaStreamTrack.MediaType type = MediaStreamTrack.VIDEO_TRACK_KIND.equals(s.kind)
                ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO;
        for (RtpTransceiver free : transceivers) {
            if (free.getMid() == null && free.getMediaType() == type) {
                assignMid(free, s.mid);
                return free;
            }
        }
        return newTransceiver(type, null, RtpTransceiver.RtpTransceiverDirection.RECV_ONLY, s.mid);
    }

    /** The signalling state after setting a description, or null when it can't be set now. */
    private SignalingState nextState(boolean local, SessionDescription.Type type) {
        SignalingState s = signalingState;
        if (type == SessionDescription.Type.OFFER && s == SignalingState.STABLE) {
            return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        }
        if (type == SessionDescription.Type.OFFER && s == (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER)) {
            return s;
        }
        // Answers and pranswers are taken only in the offer states, so a final answer after a
        // pranswer gets null here, though WebRTC accepts it.
        if ((type == SessionDescription.Type.ANSWER || type == SessionDescription.Type.PRANSWER)
                && s == (local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER)) {
            return type == SessionDescription.Type.ANSWER ? SignalingState.STABLE
                    : local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
        }
        if (type == SessionDescription.Type.ROLLBACK) {
            return SignalingState.STABLE;
        }
        return null;
    }

    private void changeSignaling(SignalingState next) {
        if (next != signalingState) {
            signalingState = next;
            observer.onSignalingChange(next);
        }
    }

    /** One host candidate for each media section of the local description, once. */
    private void gather() {
        if (gathered) {
            return;
        }
        gathered = true;
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        List<Section> sections = parse(localDescription.description);
        int port = 50000 + RANDOM.nextInt(10000);
        for (int i = 0; i < sections.size(); i++) {
            String mid = sections.get(i).mid;
            IceCandidate candidate = new IceCandidate(mid, i, "candidate:" + (1 + i) + " 1 udp 2122260223 127.0.0.1 "
                    + port + " typ host generation 0 ufrag " + iceUfrag);
            if (localCandidate == null) {
                localCandidate = candidate;
            }
            observer.onIceCandidate(candidate);
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || remoteDescription == null) {
            return false;
        }
        // Returns true before the task runs, and only the first remote candidate is kept; later
        // ones are accepted but ignored, where WebRTC applies each one.
        post(() -> {
            if (remoteCandidate == null) {
                remoteCandidate = candidate;
            }
            connectWhenReady();
        });
        return true;
    }

    /** Checking, then connected, once both descriptions are set and a remote candidate is known. */
    private void connectWhenReady() {
        // Goes from CHECKING to CONNECTED in one call, with no connectivity check and never
        // reaching COMPLETED.
        if (closed || localDescription == null || remoteDescription == null || signalingState != SignalingState.STABLE
                || remoteCandidate == null || iceConnectionState != IceConnectionState.NEW) {
            return;
        }
        changeIce(IceConnectionState.CHECKING);
        changeConnection(PeerConnectionState.CONNECTING);
        observer.onIceConnectionReceivingChange(true);
        if (localCandidate != null) {
            observer.onSelectedCandidatePairChanged(new CandidatePairChangeEvent(localCandidate, remoteCandidate, 0, "selected"));
        }
        changeIce(IceConnectionState.CONNECTED);
        changeConnection(PeerConnectionState.CONNECTED);
        for (RtpReceiver receiver : getReceivers()) {
            receiver.firstPacket();
        }
    }

    private void changeIce(IceConnectionState next) {
        iceConnectionState = next;
        observer.onIceConnectionChange(next);
        observer.onStandardizedIceConnectionChange(next);
    }

    private void changeConnection(PeerConnectionState next) {
        connectionState = next;
        observer.onConnectionChange(next);
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    /** The bitrate limits of the video, bits a second; nothing is encoded here. */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        // Ignores all three values, nulls and a minimum above the maximum included, and reports
        // only whether the connection is still open.
        return !closed;
    }

    // ---- statistics

    public void getStats(RTCStatsCollectorCallback callback) {
        post(() -> callback.onStatsDelivered(report(getSenders(), getReceivers())));
    }

    public void getStats(RtpSender sender, RTCStatsCollectorCallback callback) {
        post(() -> callback.onStatsDelivered(report(List.of(sender), List.of())));
    }

    public void getStats(RtpReceiver receiver, RTCStatsCollectorCallback callback) {
        post(() -> callback.onStatsDelivered(report(List.of(), List.of(receiver))));
    }

    /** The statistics of the senders and receivers: no media flows, so no packets are counted. */
    private RTCStatsReport report(List<RtpSender> senders, List<RtpReceiver> receivers) {
        long now = System.currentTimeMillis() * 1000;
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        for (RtpSender s : senders) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("kind", s.mediaType() == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "video" : "audio");
            m.put("packetsSent", 0L);
            m.put("bytesSent", 0L);
            stats.put("OT" + s.id(), new RTCStats(now, "outbound-rtp", "OT" + s.id(), m));
        }
        for (RtpReceiver r : receivers) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("kind", r.track().kind());
            m.put("packetsReceived", 0L);
            m.put("bytesReceived", 0L);
            stats.put("IT" + r.id(), new RTCStats(now, "inbound-rtp", "IT" + r.id(), m));
        }
        Map<String, Object> pair = new LinkedHashMap<>();
        pair.put("state", connectionState == PeerConnectionState.CONNECTED ? "succeeded" : "waiting");
        stats.put("CP", new RTCStats(now, "candidate-pair", "CP", pair));
        return new RTCStatsReport(now, stats);
    }

    // ---- closing

    public void close() {
        runSync(() -> {
            if (closed) {
                return;
            }
            closed = true;
            if (iceConnectionState != IceConnectionState.NEW) {
                changeIce(IceConnectionState.CLOSED);
            }
            changeConnection(PeerConnectionState.CLOSED);
            changeSignaling(SignalingState.CLOSED);
        });
    }

    /**
     * Only closes and sets the flag; unlike WebRTC's dispose, the senders, receivers, transceivers
     * and their tracks are not disposed.
     */
    public void dispose() {
        close();
        disposed = true;
    }

    /** Disposes the connection unless it already is (a member of the modified WebRTC). */
    public void disposeSecurely() {
        if (!disposed) {
            dispose();
        }
    }

    /** A member of the modified WebRTC. */
    public boolean isDisposed() {
        return disposed;
    }
}
