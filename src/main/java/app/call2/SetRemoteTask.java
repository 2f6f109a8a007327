/*
 * Applies the session's stored remote description to its peer connection, with the given
 * SdpHandler as observer, unless the session is already closed. The remote description must be
 * stored on the session before this runs, and errors are reported rather than thrown.
 */
package app.call2;

import app.util.CrashReporter;

public final class SetRemoteTask implements Runnable
{
    public final CallSession connection;
    public final SdpHandler description;
    
    public SetRemoteTask(final CallSession connection, final SdpHandler description) {
        this.connection = connection;
        this.description = description;
    }
    
    @Override
    public final void run() {
        final CallSession connection = this.connection;
        try {
            if (!connection.isClosed()) {
                connection.peerConnection.setRemoteDescription(this.description, connection.remoteDescription);
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
