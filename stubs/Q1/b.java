// Stand-in for Java-WebSocket's NotSendableException under its R8-renamed name (Q1.b): a frame that can't be sent.
package Q1;

import org.java_websocket.exceptions.NotSendableException;

public class b extends NotSendableException {
    public b() {
        super("the text can't be encoded");
    }

    public b(Throwable cause) {
        super(cause);
    }
}
