// Stand-in for Java-WebSocket's data frames (TextFrame, BinaryFrame, ...) under their R8-renamed name (y2.a_2).
package y2;

import org.java_websocket.enums.Opcode;

public class a_2 extends c {
    /**
     * @param opcode the frame's opcode, counted from 1 (1 continuous, 2 text, 3 binary, 4 ping, 5 pong, 6 close)
     * @param kind   the frame class the callers mean; the opcode alone decides it here
     */
    public a_2(int opcode, int kind) {
        super(Opcode.values()[opcode - 1]);
    }
}
