package com.mobile.eris.activity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.util.AppUtils;

/**
 * The other user of a chat test: a second device of the stand-in server. It signs in over HTTP as
 * the app does, sends requests with its user parameters, and keeps a socket open (the app's socket
 * path) whose incoming chat frames it queues; it sends frames in the app's form.
 */
final class ChatPeer {
    final long id;
    final String token;
    final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private WebSocketClient socket;

    private ChatPeer(long id, String token) {
        this.id = id;
        this.token = token;
    }

    static ChatPeer signIn(String email, String password) throws Exception {
        JSONObject reply = get("/rest/auth/dologin", "userName", email, "password", password);
        JSONObject profile = reply.getJSONObject("data");
        return new ChatPeer(profile.getLong("id"), reply.getJSONObject("state").getString("token"));
    }

    /** A request of this user (signed with c_id / c_token). */
    JSONObject call(String path, String... params) throws Exception {
        String[] all = new String[params.length + 4];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = "c_id";
        all[params.length + 1] = String.valueOf(id);
        all[params.length + 2] = "c_token";
        all[params.length + 3] = token;
        return get(path, all);
    }

    /** Sends a text message over HTTP (sendmsg), as the app does without a socket. */
    void sendText(long to, String text, long msgId) throws Exception {
        send(to, text, "N", msgId);
    }

    /** Sends a message of a sub type (N text, A voice, V video...) over HTTP. */
    void send(long to, String text, String subType, long msgId) throws Exception {
        JSONObject reply = call("/rest/msg/sendmsg", "profileId", String.valueOf(to), "content", text, "msgType", "C",
                "subType", subType, "msgId", String.valueOf(msgId), "subject", "");
        if (!reply.optBoolean("successful")) throw new IllegalStateException("sendmsg refused: " + reply);
    }

    /** Uploads a message's media file (type A, V, VP...) as the app's uploader posts it. */
    void upload(long to, String type, long msgId, byte[] bytes) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.StandInServer.BASE_URL
                + "/fileUpload/" + to + "/" + type + "/" + id + "?msgId=" + msgId).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        try (java.io.OutputStream out = connection.getOutputStream()) {
            out.write(("--*****\r\nContent-Disposition: form-data; name=\"" + type + "\";filename=\"" + msgId + "\"\r\n\r\n").getBytes("UTF-8"));
            out.write(bytes);
            out.write("\r\n--*****--\r\n".getBytes("UTF-8"));
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            if (!new String(in.readAllBytes(), "UTF-8").contains("\"successful\":true")) throw new IllegalStateException("upload refused");
        }
    }

    /** The HTTP status of the download of a message's media from the server. */
    int mediaStatus(long msgId, String type) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.StandInServer.BASE_URL
                + "/fileUpload?action=mediaDownload&profileId=" + id + "&msgId=" + msgId + "&mediaType=" + type).openConnection();
        try {
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /** The conversation with another user as the server keeps it (loadhistory). */
    JSONArray history(long with) throws Exception {
        return call("/rest/msg/loadhistory", "toProfileId", String.valueOf(with), "page", "0", "recordCount", "50")
                .getJSONObject("data").getJSONArray("messages");
    }

    /** Opens this device's socket. */
    void connect() throws Exception {
        socket = new WebSocketClient(new URI(server.StandInServer.SOCKET_URL + "/liveStream/" + id + "/M/true/am/1/" + token)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { frames.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        if (!socket.connectBlocking(10, TimeUnit.SECONDS)) throw new IllegalStateException("no socket");
    }

    void close() throws Exception {
        if (socket != null) socket.closeBlocking();
    }

    /** A chat frame to another user (packet type pt), in the app's socket form. */
    void sendFrame(long to, int packetType, long packetId, String msg, String statusCode, String subject) throws Exception {
        String chatMsg = "<id>" + packetId + "</id><fp>" + id + "</fp><sex>M</sex><tp>" + to + "</tp><name>Bob</name><pid>0</pid>"
                + "<aid>0</aid><msg>" + msg + "</msg><source>eris</source><pt>" + packetType + "</pt><st>" + statusCode
                + "</st><sb>" + subject + "</sb><mtime>" + System.currentTimeMillis() + "</mtime>";
        socket.send(new JSONObject().put("mtype", "chat").put("targetUserId", String.valueOf(to)).put("chatMsg", chatMsg).toString());
    }

    /** Waits for the next incoming chat frame of the packet type; returns its chatMsg. */
    String awaitPacket(int packetType) throws Exception {
        return awaitPacket(packetType, 10000);
    }

    /** The same, waiting up to the given time. */
    String awaitPacket(int packetType, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            String frame = frames.poll(200, TimeUnit.MILLISECONDS);
            if (frame == null) continue;
            String chatMsg = new JSONObject(frame).optString("chatMsg");
            if (String.valueOf(packetType).equals(AppUtils.extractTag(chatMsg, "<pt>"))) return chatMsg;
        }
        throw new AssertionError("no packet " + packetType + " reached user " + id);
    }

    static JSONObject get(String path, String... params) throws Exception {
        return com.mobile.eris.profile.PeopleServer.get(path, params);
    }
}
