package com.mobile.eris.socket;

import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.MainActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.base2.SessionState;
import app.chat.messaging.PendingRequest;
import app.chat.messaging.RetryQueue;
import app.util.AppUtils;

/**
 * The chat socket (issue 5): a frame the app's socket service sends reaches the other user's open
 * socket through the stand-in server, and the server's packet 200 answers it. The other user is a
 * second device, here a plain socket opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketJobTest {

    private WebSocketClient bobDevice;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount("ada@example.com", "secret1", "Ada Lovelace");
        AppDriver.createAccount("bob@example.com", "secret2", "Bob Babbage");
    }

    @After
    public void tearDown() throws Exception {
        if (bobDevice != null) bobDevice.closeBlocking();
    }

    @Test
    public void chatFrameReachesTheOtherUsersSocketAndIsAnswered() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        waitFor("ada's socket", () -> main.getWebSocket() != null && main.getWebSocket().isConnected());
        long adaId = SessionState.DEFAULT.account.getBookingId();

        JSONObject bob = new JSONObject(get(server.StandInServer.BASE_URL + "/rest/auth/dologin?userName=bob@example.com&password=secret2"));
        long bobId = bob.getJSONObject("data").getLong("id");
        BlockingQueue<String> bobInbox = new LinkedBlockingQueue<>();
        bobDevice = new WebSocketClient(new URI(server.StandInServer.SOCKET_URL + "/liveStream/" + bobId + "/M/true/am/1/"
                + bob.getJSONObject("state").getString("token"))) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { bobInbox.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        bobDevice.connectBlocking(10, TimeUnit.SECONDS);

        main.getWebSocket().buildAndSendChatMessage(bobId, "hello Bob", null, null, 4242L, null, 0);
        // the entry itself: the resend timer (every 2 s) takes it out of the queue once it is expired
        PendingRequest sent = (PendingRequest) RetryQueue.pendingRequests.stream().filter(p -> ((PendingRequest) p).requestId == 4242L).findFirst().get();

        String frame = bobInbox.poll(10, TimeUnit.SECONDS);
        assertNotNull("no frame reached bob", frame);
        String chatMsg = new JSONObject(frame).getString("chatMsg");
        assertEquals(String.valueOf(adaId), AppUtils.extractTag(chatMsg, "<fp>"));
        assertEquals("hello Bob", AppUtils.extractTag(chatMsg, "<msg>"));
        waitFor("the server's packet 200", () -> sent.expired);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
