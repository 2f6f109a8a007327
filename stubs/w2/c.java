// Stand-in for Java-WebSocket's InvalidDataException under its R8-renamed name (w2.c).
package w2;

import org.java_websocket.exceptions.InvalidDataException;

public class c extends InvalidDataException {
    public c(InvalidDataException cause) {
        super(cause.getCloseCode(), cause.getMessage(), cause);
    }
}
