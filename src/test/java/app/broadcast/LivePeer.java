package app.broadcast;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.util.AppUtils;

/**
 * The other phone of a live test: it signs in over HTTP as the app does, keeps the app's socket
 * open, goes live or joins, and sends and receives broadcast commands (packet 400) in the app's form.
 */
public final class LivePeer {
    public final long id;
    final String token;
    final String name;
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private WebSocketClient socket;
    private long packetId = 1000;

    private LivePeer(long id, String token, String name) {
        this.id = id;
        this.token = token;
        this.name = name;
    }

    public static LivePeer signIn(String email, String password) throws Exception {
        JSONObject reply = get("/rest/auth/dologin", "userName", email, "password", password);
        JSONObject profile = reply.getJSONObject("data");
        LivePeer peer = new LivePeer(profile.getLong("id"), reply.getJSONObject("state").getString("token"), profile.optString("name"));
        peer.socket = new WebSocketClient(new URI(server.StandInServer.SOCKET_URL + "/liveStream/" + peer.id + "/M/true/am/1/" + peer.token)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { peer.frames.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        if (!peer.socket.connectBlocking(10, TimeUnit.SECONDS)) throw new IllegalStateException("no socket");
        return peer;
    }

    public void close() throws Exception {
        if (socket != null) socket.closeBlocking();
    }

    /** Goes live as the app's host does: broadcast add (type broadcaster), then its own join (401). */
    public void goLive() throws Exception {
        JSONObject reply = get("/rest/broadcast/add", "type", "broadcaster", "c_id", String.valueOf(id), "c_token", token);
        if (!reply.optBoolean("successful")) throw new IllegalStateException("broadcast add refused: " + reply);
        command(id, 401, "");
    }

    /** A broadcast command (packet 400, status code = the command) to the broadcast of host. */
    public void command(long host, int code, String msg) throws Exception {
        String chatMsg = "<id>" + (++packetId) + "</id><fp>" + id + "</fp><sex>M</sex><tp>" + host + "</tp><name>" + name
                + "</name><pid>0</pid><aid>0</aid><msg>" + msg + "</msg><source>eris</source><pt>400</pt><st>" + code
                + "</st><sb></sb><mtime>" + System.currentTimeMillis() + "</mtime>";
        socket.send(new JSONObject().put("mtype", "chat").put("targetUserId", String.valueOf(host)).put("chatMsg", chatMsg).toString());
    }

    /** Waits for a broadcast command of the code whose frame holds the text; returns the frame's chatMsg. */
    public String awaitCommand(int code, String holding) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // the app may still be sending: its main looper runs meanwhile
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            String frame = frames.poll(50, TimeUnit.MILLISECONDS);
            if (frame == null) continue;
            String chatMsg = new JSONObject(frame).optString("chatMsg");
            if ("400".equals(AppUtils.extractTag(chatMsg, "<pt>")) && String.valueOf(code).equals(AppUtils.extractTag(chatMsg, "<st>"))
                    && chatMsg.contains(holding)) return chatMsg;
        }
        throw new AssertionError("no command " + code + " holding " + holding + " reached user " + id);
    }

    /** A request to the stand-in server as this user (c_id/c_token as the app sends them). */
    public JSONObject request(String path, String... params) throws Exception {
        String[] all = new String[params.length + 4];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = "c_id";
        all[params.length + 1] = String.valueOf(id);
        all[params.length + 2] = "c_token";
        all[params.length + 3] = token;
        return get(path, all);
    }

    static JSONObject get(String path, String... params) throws Exception {
        return com.mobile.eris.profile.PeopleServer.get(path, params);
    }
}
