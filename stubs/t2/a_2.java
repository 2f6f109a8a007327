// Stand-in for Java-WebSocket's WebSocketClient under its R8-renamed name (t2.a_2): extends the served
// org.java_websocket client; the renamed members connect (M0), close (W0) and receive its callbacks
// (S0 opened, Q0 text message, O0 closed, P0 error).
package t2;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import s2.d;
import u2.b;

public class a_2 extends WebSocketClient {
    /** The connection (WebSocketImpl) of this client, under its renamed name. */
    public final d l;

    /** The two flags are passed as false by every caller and change nothing here. */
    public a_2(URI uri, b draft, boolean flag1, boolean flag2) {
        super(uri, draft);
        l = new d(this, draft);
    }

    /** connect() */
    public void M0() {
        connect();
    }

    /** close() */
    public void W0() {
        close();
    }

    /** Called when the connection closed. */
    public void O0() {
    }

    /** Called when the connection failed. */
    public void P0() {
    }

    /** Called with each text message. */
    public void Q0(String message) {
    }

    /** Called when the connection is open. */
    public void S0() {
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        l.l = System.currentTimeMillis();
        S0();
    }

    @Override
    public void onMessage(String message) {
        Q0(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        O0();
    }

    @Override
    public void onError(Exception ex) {
        P0();
    }
}
