/*
 * Observes a CallSession's peer connection, turning connection events into calls on its
 * CallListener and updates of its iceState. Each handler catches and reports exceptions, so a
 * failing or null listener does not escape the observer. Candidate, data-channel, gathering,
 * signaling and renegotiation events are ignored.
 */
package app.call2;

import app.conference.ConferenceRegistry;
import app.player.PlayerSession;
import app.util.CrashReporter;

import android.os.Handler;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public final class PeerObserver implements PeerConnection.Observer {
    public final CallSession session;

    public PeerObserver(CallSession session) {
        this.session = session;
    }

    public void onAddStream(MediaStream stream) {
        try {
            CallListener listener = this.session.listener;
            listener.onAddStream(stream);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Each added track's receiver gets a ReceiverObserver bound to this observer.
     */
    public void onAddTrack(RtpReceiver receiver, MediaStream[] streams) {
        try {
            receiver.SetObserver(new ReceiverObserver(this));
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public void onDataChannel(DataChannel channel) {
    }

    public void onIceCandidate(IceCandidate candidate) {
    }

    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    /**
     * iceState is stored first so that isConnected and stats polling see the new state. CONNECTED
     * calls setConnected(true). DISCONNECTED posts an IceCheckTask 5000 ms later on the current
     * conference handler; this is skipped for an audio-only PlayerSession or when no conference is
     * current. Other states are only recorded.
     */
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        try {
            this.session.iceState = newState;
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                this.session.listener.setConnected(true);
            } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                CallListener listener = this.session.listener;
                if (!(listener instanceof PlayerSession) || !((PlayerSession) listener).audioOnly) {
                    ConferenceRegistry.getInstance();
                    if (ConferenceRegistry.getCurrent() != null) {
                        ConferenceRegistry.getInstance();
                        Handler handler = ConferenceRegistry.getCurrent().getHandler();
                        IceCheckTask iceCheckTask = new IceCheckTask(this);
                        handler.postDelayed(iceCheckTask, ((long) 5000));
                    }
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
    }

    /**
     * The removed stream is not passed on; the listener only learns that one was removed.
     */
    public void onRemoveStream(MediaStream stream) {
        try {
            CallListener listener = this.session.listener;
            listener.onRemoveStream();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public void onRenegotiationNeeded() {
    }

    public void onSignalingChange(PeerConnection.SignalingState state) {
    }
}
