/*
 * Runnable that marks the call listener as not connected when the session is still open, not
 * connected, and in any ICE state other than CHECKING. The session is reached through the
 * PeerObserver, and errors are reported rather than thrown.
 */
package app.call2;

import app.util.CrashReporter;

import org.webrtc.PeerConnection;

public final class IceCheckTask implements Runnable
{
    public final PeerObserver holder;
    
    public IceCheckTask(final PeerObserver holder) {
        this.holder = holder;
    }
    
    @Override
    public final void run() {
        final CallSession session = this.holder.session;
        try {
            if (!session.isClosed() && !session.isConnected() && !session.iceState.equals(PeerConnection.IceConnectionState.CHECKING)) {
                session.listener.setConnected(false);
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
