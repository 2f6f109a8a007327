/*
 * Handles renderer events by reconnecting the session's connection when the first frame is
 * rendered and ignoring resolution changes. PlayerSession.setRenderer installs it.
 */
package app.player;

import org.webrtc.RendererCommon;

public final class FirstFrameHandler implements RendererCommon.RendererEvents
{
    public final PlayerSession session;
    
    public FirstFrameHandler(final PlayerSession session) {
        this.session = session;
    }
    
    @Override
    public final void onFirstFrameRendered() {
        this.session.connection.reconnect.listener.reconnect();
    }
    
    @Override
    public final void onFrameResolutionChanged(final int n, final int n2, final int n3) {
    }
}
