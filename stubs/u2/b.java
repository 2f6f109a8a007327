// Stand-in for Java-WebSocket's Draft_6455 under its R8-renamed name (u2.b): the served draft itself.
package u2;

import org.java_websocket.drafts.Draft_6455;

public class b extends Draft_6455 {
}
