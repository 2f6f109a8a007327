/*
 * Like FirstFrameHandler, this reconnects the session when the first frame is rendered. Any
 * exception from the reconnect is caught and reported with the flag false instead of reaching the
 * renderer. Resolution changes are ignored.
 */
package app.player;

import app.util.CrashReporter;

import org.webrtc.RendererCommon;

public final class SafeFirstFrameHandler implements RendererCommon.RendererEvents
{
    public final PlayerSession session;
    
    public SafeFirstFrameHandler(final PlayerSession session) {
        this.session = session;
    }
    
    @Override
    public final void onFirstFrameRendered() {
        try {
            this.session.connection.reconnect.listener.reconnect();
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, false);
        }
    }
    
    @Override
    public final void onFrameResolutionChanged(final int n, final int n2, final int n3) {
    }
}
