/*
 * Android Binder whose only content is a WebSocket reference, so a holder of the binder can reach
 * that socket directly.
 */
package app.chat.messaging;

import android.os.Binder;

import com.mobile.eris.socket.WebSocket;

public final class WebSocketBinder extends Binder
{
    public final WebSocket socket;
    public WebSocketBinder(WebSocket webSocket)
    {
        super();
        socket=webSocket;
    }
}
