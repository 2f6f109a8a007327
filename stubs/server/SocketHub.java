/*
 * Stand-in for the app's own server (which can't be had): its chat/live web socket, on the served
 * Java-WebSocket server. The app's WebSocket service opens
 * <webSocketUrl>/liveStream/<userId>/<sex>/true/am/<token>/<userToken>; chat frames
 * {"mtype":"chat","targetUserId":...,"chatMsg":"<id>..<pt>..<st>.."} go to the target user's open
 * sockets and the sender gets a packet 200 reply, call signalling (createOffer, createAnswer,
 * onicecandidate, mediaCall) goes to the other peer with sourceUserId added. Each part registers
 * the packet types it handles (ChatEndpoints, LiveEndpoints, ...); the rest are relayed.
 */
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class SocketHub extends WebSocketServer {

    /** One chat frame from a signed-in user. */
    static final class Frame {
        final SocketHub hub;
        final JSONObject json;
        final long from, target;
        final int packetType;
        final String statusCode;
        final Long packetId;
        String chatMsg;
        /** Cleared by a handler that answers the sender itself or needs no packet 200. */
        boolean acknowledge;

        Frame(SocketHub hub, long from, JSONObject json) throws JSONException {
            this.hub = hub;
            this.from = from;
            this.json = json;
            this.target = Long.parseLong(json.getString("targetUserId"));
            this.chatMsg = json.getString("chatMsg");
            this.packetType = Integer.parseInt(SocketHub.tag(chatMsg, "pt"));
            this.statusCode = SocketHub.tag(chatMsg, "st");
            String id = SocketHub.tag(chatMsg, "id");
            this.packetId = id == null ? null : Long.valueOf(id);
            this.acknowledge = !NO_REPLY.contains(packetType);
        }

        String tag(String name) {
            return SocketHub.tag(chatMsg, name);
        }

        /** The frame as received, with any tags a handler added. */
        String text() throws JSONException {
            json.remove("retry");
            return json.put("chatMsg", chatMsg).toString();
        }

        void relayTo(long userId) throws JSONException {
            hub.send(userId, text());
        }
    }

    /** Handles one packet type; returns false to have the frame relayed to its target as well. */
    interface PacketHandler {
        boolean handle(Frame frame) throws Exception;
    }

    /** Packets the app drops from its retry queue once sent; they get no packet 200. */
    static final Set<Integer> NO_REPLY = new HashSet<>(Arrays.asList(400, 102, 103, 30, 200));
    private static final Set<String> SIGNALS = new HashSet<>(Arrays.asList("createOffer", "createAnswer", "onicecandidate", "mediaCall"));
    private static final Map<Integer, PacketHandler> handlers = new HashMap<>();

    static {
        ChatEndpoints.registerPackets();
        LiveEndpoints.registerPackets();
    }

    static void onPacket(int packetType, PacketHandler handler) {
        handlers.put(packetType, handler);
    }

    private final Map<Long, Set<WebSocket>> sockets = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    SocketHub(int port) {
        super(new InetSocketAddress("localhost", port));
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) throw new IOException("web socket server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (failure != null) throw new IOException("web socket server did not start", failure);
    }

    void shutdown() {
        try {
            stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void reset() {
        for (WebSocket socket : getConnections()) socket.close();
        sockets.clear();
    }

    boolean isOnline(long userId) {
        Set<WebSocket> set = sockets.get(userId);
        return set != null && !set.isEmpty();
    }

    /** Closes the user's sockets (logout, removed account). */
    void disconnect(long userId) {
        Set<WebSocket> set = sockets.remove(userId);
        if (set != null) for (WebSocket socket : set) socket.close(1000, "signed out");
    }

    /** Sends the text to every open socket of the user; false when none is open. */
    boolean send(long userId, String text) {
        Set<WebSocket> set = sockets.get(userId);
        if (set == null || set.isEmpty()) return false;
        for (WebSocket socket : set) if (socket.isOpen()) socket.send(text);
        return true;
    }

    /**
     * A frame the server itself sends to a user (a message sent over HTTP, a follow or profile
     * view notice), in the form of the app's own chat frames.
     */
    static void push(long to, Store.User from, long packetId, int packetType, String statusCode, String msg, String extra) throws JSONException {
        SocketHub hub = StandInServer.hub;
        if (hub == null) return;
        String chatMsg = "<id>" + packetId + "</id><fp>" + from.id + "</fp><sex>" + from.sex + "</sex><tp>" + to + "</tp><name>" + from.name
                + "</name><pid>" + from.profilePhotoId + "</pid><aid>null</aid><msg>" + msg + "</msg><source>eris</source><pt>" + packetType
                + "</pt><st>" + statusCode + "</st><sb>" + extra + "</sb><mtime>" + System.currentTimeMillis() + "</mtime>";
        hub.send(to, new JSONObject().put("mtype", "chat").put("targetUserId", String.valueOf(to)).put("chatMsg", chatMsg).toString());
    }

    /** A packet 200: the reply to the sender's packet, in the JSON form of the HTTP replies. */
    void reply(Frame frame, JSONObject body) throws JSONException {
        if (frame.packetId == null) return;
        Store store = StandInServer.store;
        synchronized (store) {
            if (!body.has("state")) body.put("state", store.state(store.user(frame.from)));
        }
        String chatMsg = "<id>" + frame.packetId + "</id><fp>0</fp><sex></sex><tp>" + frame.from + "</tp><name></name>"
                + "<msg>" + body + "</msg><pt>200</pt><st>" + frame.statusCode + "</st><sb></sb>";
        send(frame.from, new JSONObject().put("mtype", "chat").put("targetUserId", String.valueOf(frame.from)).put("chatMsg", chatMsg).toString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // /liveStream/<userId>/<sex>/true/am/<token>/<userToken>
        List<String> parts = Arrays.asList(handshake.getResourceDescriptor().split("\\?")[0].split("/"));
        int at = parts.indexOf("liveStream");
        Store.User user = null;
        if (at >= 0 && parts.size() > at + 6) {
            Store store = StandInServer.store;
            synchronized (store) {
                try {
                    user = store.user(Long.valueOf(parts.get(at + 1)));
                } catch (NumberFormatException ignored) {
                }
                if (user != null && (user.token == null || !user.token.equals(parts.get(at + 6)) || "R".equals(user.membership)))
                    user = null;
            }
        }
        if (user == null) {
            conn.close(1008, "not signed in");
            return;
        }
        conn.setAttachment(user.id);
        sockets.computeIfAbsent(user.id, id -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Long userId = conn.getAttachment();
        if (userId == null) return;
        Set<WebSocket> set = sockets.get(userId);
        if (set != null) set.remove(conn);
        if (!isOnline(userId)) LiveEndpoints.leftAll(userId);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Long from = conn.getAttachment();
        if (from == null) return;
        try {
            JSONObject json = new JSONObject(text);
            String mtype = json.optString("mtype");
            if (SIGNALS.contains(mtype)) {
                // Call signalling: to the other peer, which answers to sourceUserId.
                json.put("sourceUserId", from);
                send(Long.parseLong(json.getString("targetUserId")), json.toString());
                return;
            }
            if (!"chat".equals(mtype)) return;
            Frame frame = new Frame(this, from, json);
            PacketHandler handler = handlers.get(frame.packetType);
            if (handler == null || !handler.handle(frame)) frame.relayTo(frame.target);
            if (frame.acknowledge) reply(frame, new JSONObject().put("successful", true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    /** The text between <name> and </name>, or null. */
    static String tag(String text, String name) {
        if (text == null) return null;
        int start = text.indexOf("<" + name + ">");
        if (start < 0) return null;
        start += name.length() + 2;
        int end = text.indexOf("</" + name + ">", start);
        return end < 0 ? null : text.substring(start, end);
    }
}
