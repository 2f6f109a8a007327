// Stand-in for the web socket library's connection under a renamed name (Java-WebSocket's
// WebSocketImpl as its write thread sees it: the outgoing queue, the socket's stream and the
// error hooks). The served client (WebSocketClient) does its own writing; this holds the members the
// app's copy of the write loop (GameActionRunnable kind 15) uses.
package app.net;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SocketConnection {
    public Socket socket;
    public OutputStream output;
    public Thread writerThread;
    public final Outgoing outgoing = new Outgoing();

    public static class Outgoing {
        public final BlockingQueue<ByteBuffer> queue = new LinkedBlockingQueue<>();

        public void onWriteError() {
            queue.clear();
        }
    }

    public void handleException(Exception e) {
    }

    public void handleSslError() {
    }
}
