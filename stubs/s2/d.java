// Stand-in for Java-WebSocket's WebSocketImpl under its R8-renamed name (s2.d): hands on to the served
// connection of its client (isOpen as g(), sendFrame as h(List)).
package s2;

import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

import u2.b;
import y2.c;

public class d {
    private final WebSocketClient client;
    /** The draft the connection speaks. */
    public final b e;
    /** The role: 1 is the client side, which masks its frames. */
    public final int f = 1;
    /** When the connection opened (System.currentTimeMillis), 0 before. */
    public volatile long l;

    public d(WebSocketClient client, b draft) {
        this.client = client;
        this.e = draft;
    }

    /** isOpen() */
    public boolean g() {
        return client.isOpen();
    }

    /** sendFrame(frames) */
    public void h(List<? extends c> frames) {
        List<Framedata> out = new ArrayList<>();
        for (c frame : frames) {
            out.add(frame.toFramedata());
        }
        client.getConnection().sendFrame(out);
    }
}
