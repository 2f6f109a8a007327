// Stand-in for Java-WebSocket's Charsetfunctions under its R8-renamed name (B2.b).
package B2;

import java.nio.charset.CodingErrorAction;

public final class b {
    /** The action on malformed text: report it. */
    public static final CodingErrorAction a = CodingErrorAction.REPORT;

    private b() {
    }
}
