/*
 * Observer for one offer or answer step of a CallSession. When WebRTC creates a description, the
 * SDP is rewritten through SdpUtils.preferCodecs, stored on the session and applied as the local
 * description. When a set succeeds and a local description exists, the description is sent on
 * through CallSession.sendDescription. SetRemoteTask uses the same observer for remote
 * descriptions, so a successful remote set sends too once a local description is present.
 */
package app.call2;

import app.chat.image2.CallState;
import app.util.CrashReporter;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class SdpHandler implements SdpObserver
{
    public final CallSession connection;
    public final CallState config;
    public final SessionDescription.Type sdpType;
    
    public SdpHandler(final CallSession connection, final CallState config, final SessionDescription.Type sdpType) {
        this.connection = connection;
        this.config = config;
        this.sdpType = sdpType;
    }
    
    @Override
    public final void onCreateFailure(final String s) {
    }
    
    @Override
    public final void onCreateSuccess(final SessionDescription sessionDescription) {
        final CallSession connection = this.connection;
        try {
            // Both localDescription and sessionDescription end up pointing to the same rewritten
            // description; the session's h264Enabled setting is passed to the rewrite.
            final SessionDescription localDescription = new SessionDescription(sessionDescription.type, SdpUtils.preferCodecs(sessionDescription.description, true, connection.h264Enabled));
            connection.localDescription = localDescription;
            connection.sessionDescription = localDescription;
            // On a closed session the description is still stored but never applied.
            if (!connection.isClosed()) {
                connection.peerConnection.setLocalDescription(this, connection.localDescription);
            }
        }
        catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
    
    @Override
    public final void onSetFailure(final String s) {
        try {
            final CallSession connection = this.connection;
            // The current descriptions are read but nothing is done with them
            final SessionDescription localDescription = connection.localDescription;
            if (localDescription != null) {
                final String localSdp = localDescription.description;
            }
            final SessionDescription sessionDescription = connection.sessionDescription;
            if (sessionDescription != null) {
                final String sessionSdp = sessionDescription.description;
            }
            final SessionDescription remoteDescription = connection.remoteDescription;
            if (remoteDescription != null) {
                final String remoteSdp = remoteDescription.description;
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    @Override
    public final void onSetSuccess() {
        try {
            if (this.connection.localDescription != null) {
                CallSession.sendDescription(this, this.connection, this.config, this.sdpType);
            }
        }
        catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
}
