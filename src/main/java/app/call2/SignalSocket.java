/*
 * WebSocket client for BroadcastController's signalling channel. On open it calls the callback's
 * onSuccesfull, which for a kind-1 TaskCallback sends the queued request. An error or a close
 * calls onFailed, which for kind 1 drops the pending listener and falls back to HTTP. Text frames
 * and binary frames both go to BroadcastController.handleProfileResponse, binary ones after UTF-8
 * decoding. Each callback catches and reports its own errors.
 */
package app.call2;

import app.broadcast2.BroadcastController;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public final class SignalSocket extends WebSocketClient
{
    public final BroadcastController owner;
    public final TaskCallback callback;
    /** When the last frame was sent (BroadcastController.sendCompressed), or the socket was opened. */
    public long t;
    
    public SignalSocket(final BroadcastController owner, final URI uri, final Draft_6455 draft, final TaskCallback callback) {
        super(uri, draft);
        this.owner = owner;
        this.callback = callback;
    }
    
    @Override
    public final void onError(final Exception e) {
        try {
            this.callback.onFailed();
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    @Override
    public final void onClose(final int code, final String reason, final boolean remote) {
        try {
            this.callback.onFailed();
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    @Override
    public final void onMessage(final String s) {
        try {
            BroadcastController.handleProfileResponse(this.owner, s);
        }
        catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
    
    @Override
    public final void onMessage(final ByteBuffer byteBuffer) {
        try {
            BroadcastController.handleProfileResponse(this.owner, AppUtils.decodeUtf8(byteBuffer.array()));
        }
        catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
    
    @Override
    public final void onOpen(final ServerHandshake handshake) {
        try {
            this.callback.onSuccesfull();
        }
        catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
}
