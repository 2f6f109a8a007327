/*
 * WebSocketClient subclass that forwards connection events to the owning WebSocket. On open, it
 * records openTime, clears lastConnectTime and completes pendingTask with success. On close and on
 * error, it clears lastConnectTime and fails pendingTask. After its callback runs, pendingTask is
 * set to null, so each task is completed at most once. Incoming text frames are passed to
 * handleIncomingMessage. RetryQueue reads openTime to tell whether the connection was opened
 * recently.
 */
package app.chat.messaging;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

import com.mobile.eris.socket.WebSocket;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public final class SocketClient extends WebSocketClient
{
    public final WebSocket socket;
    /** When the connection opened (System.currentTimeMillis), 0 before. */
    public volatile long openTime;
    public SocketClient(WebSocket webSocket,URI uri, Draft_6455 draft)
    {
        super(uri,draft);
        socket = webSocket;
    }
    @Override
    public final void onClose(int code, String reason, boolean remote)
    {
        WebSocket webSocket=socket;

        try
        {
            socket.lastConnectTime = null;
            // onFailed runs before the field is cleared. If it throws, pendingTask stays set, and
            // the exception is reported with false.
            AsyncCallback cb=webSocket.pendingTask;
            if(cb!=null){
                cb.onFailed();
                webSocket.pendingTask=null;
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, false);
        }
           WebSocket webSocket1 = socket;

        int defaultFlag=WebSocket.DEFAULT_FLAG;
        webSocket1.getClass();
    }
    /**
     * Same handling as onClose.
     */
    @Override
    public final void onError(Exception ex)
    {
        var webSocketObj=socket;
        try
        {
            socket.lastConnectTime = null;
            var cb = webSocketObj.pendingTask;
            if(cb!=null){
                cb.onFailed();
                webSocketObj.pendingTask=null;
            }
        }
        catch (Exception e)
        {
            CrashReporter.instance.reportSafely(e, false);
        }
        WebSocket webSocketObj1=socket;

        int defaultFlag=WebSocket.DEFAULT_FLAG;
        webSocketObj1.getClass();
    }
    @Override
    public final void onMessage(String message)
    {
        try {
            // Throwable is caught, so no failure while handling a message propagates back into the
            // client's callback.
            socket.handleIncomingMessage(message);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
    @Override
    public final void onOpen(ServerHandshake handshake)
    {
        // openTime is set before the try, so it is recorded even if the success callback throws.
        // It is not reset in onClose or onError, so it keeps the last open time.
        openTime = System.currentTimeMillis();
        var socketObj=socket;
        try
        {
            socketObj.lastConnectTime=null;
            var cb=socketObj.pendingTask;
            if(cb!=null){
                cb.onSuccesfull();
                socketObj.pendingTask=null;
            }
        }
        catch (Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
