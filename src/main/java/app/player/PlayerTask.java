/*
 * Runs one of three session actions. Action 0 sets the renderer crop ratio from the muted flag,
 * and action 1 completes or restarts signaling. Any other value, such as the 2 that requestStop
 * posts, closes the session.
 */
package app.player;

import app.util.CrashReporter;

import org.webrtc.SessionDescription;

public final class PlayerTask implements Runnable {
    public final int action;
    public final PlayerSession session;

    public PlayerTask(final PlayerSession session, final int action) {
        this.action = action;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                try {
                    if (this.session.muted) {
                        // Muted gives a crop ratio of 1.0 and unmuted gives 0.0; a missing
                        // renderer is skipped.
                        if (this.session.renderer != null) this.session.renderer.setCropRatio(1.0f);
                    } else {
                        if (this.session.renderer != null) this.session.renderer.setCropRatio(0.0f);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 1: {
                try {
                    if (this.session.callInfo != null) {
                        if (this.session.callInfo.label == null) {
                            // Waits on the payload's monitor for up to 3000 ms for the label,
                            // returning early if notified. The running thread stays blocked for
                            // that time.
                            synchronized (this.session.callInfo.payload) {
                                this.session.callInfo.payload.wait(3000L);
                            }
                        }
                        if (this.session.callInfo.label != null) {
                            // A label present after the wait is applied as the remote ANSWER
                            // description through the connection's sdpHandler.
                            this.session.connection.handleSdpResult(this.session.connection.sdpHandler, this.session.callInfo.label, SessionDescription.Type.ANSWER, null);
                        } else if (this.session.callInfo.peer != null) {
                            // With no label, the stream's existing peer is disposed and its handle
                            // cleared before a fresh peer connection and offer are made. If there
                            // is neither a label nor a peer, nothing happens.
                            this.session.callInfo.peer.disposePeerConnection();
                            this.session.callInfo.peer.sessionHandle = null;
                            this.session.connection.createPeerConnection();
                            this.session.connection.createOffer();
                        }
                    } else {
                        // Without stream info, a new peer connection and offer are always created.
                        this.session.connection.createPeerConnection();
                        this.session.connection.createOffer();
                    }
                } catch (Exception ex2) {
                    CrashReporter.instance.reportSafely(ex2, true);
                }
                break;
            }
            default: {
                try {
                    this.session.closeSession();
                } catch (Exception ex3) {
                    CrashReporter.instance.reportSafely(ex3, true);
                }
                break;
            }
        }
    }
}
