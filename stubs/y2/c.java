// Stand-in for Java-WebSocket's FramedataImpl1 under its R8-renamed name (y2.c): a frame with its
// payload (c) and mask flag (d), made into the served frame when it is sent or checked.
package y2;

import java.nio.ByteBuffer;

import org.java_websocket.enums.Opcode;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.FramedataImpl1;

public abstract class c {
    private final Opcode opcode;
    /** The payload. */
    public ByteBuffer c;
    /** Whether the payload is masked on the wire. */
    public boolean d;

    protected c(Opcode opcode) {
        this.opcode = opcode;
    }

    /** The served frame with this frame's opcode, payload and mask flag. */
    public FramedataImpl1 toFramedata() {
        FramedataImpl1 frame = FramedataImpl1.get(opcode);
        if (c != null) {
            frame.setPayload(c);
        }
        frame.setTransferemasked(d);
        return frame;
    }

    /** isValid() */
    public void b() throws w2.c {
        try {
            toFramedata().isValid();
        } catch (InvalidDataException e) {
            throw new w2.c(e);
        }
    }
}
