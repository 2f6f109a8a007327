/*
 * Receives WebRTC peer-connection events for one PeerCall. WebRTC invokes these callbacks off the
 * UI thread, so CONNECTED, DISCONNECTED and new local ICE candidates are posted to the activity's
 * UI thread, while FAILED is handled where the callback arrives. Incoming video, whether it
 * arrives as a stream or as a track, is attached to the call's remote renderer; most other events
 * are only logged or ignored.
 */
package app.call;

import android.util.Log;

import app.audio.transcode.BackgroundTask;
import app.util.CrashReporter;

import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.VideoTrack;

public final class PeerObserver implements PeerConnection.Observer {

  public final PeerCall call;

  public PeerObserver(PeerCall call) {
    this.call = call;
  }

  public final void onIceCandidate(IceCandidate candidate) {
    try {
      // Each locally gathered candidate is posted to the UI thread as a BackgroundTask in mode 3.
      call.activity.runOnUiThread(new BackgroundTask(this, candidate, 3));
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }

  public final void onIceCandidatesRemoved(IceCandidate[] candidates) {
  }

  public final void onSignalingChange(PeerConnection.SignalingState newState) {
    Log.d("webrtc_client", "SignalingState: " + newState);
  }

  public final void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
    // This first guard covers only the logging; if logging fails, the method returns before any
    // state is handled.
    try {
      Log.d("webrtc_client", "IceConnectionState: " + newState);
    } catch (Throwable t) {
      CrashReporter.instance.reportSafely(t, true);
      return;
    }

    PeerCall peerCall = this.call;

    try {
      // Only CONNECTED, DISCONNECTED and FAILED trigger actions; other states such as CHECKING,
      // COMPLETED or CLOSED are just logged.
      if (newState == PeerConnection.IceConnectionState.CONNECTED) {
        peerCall.activity.runOnUiThread(new ConnectedRunnable(this));
      } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
        peerCall.activity.runOnUiThread(new DisconnectedRunnable(this));
      } else if (newState == PeerConnection.IceConnectionState.FAILED) {
        // FAILED runs on the calling thread. It reports the error, shows a snackbar, clears the
        // signaler's active flag and posts a CallStateTask carrying false.
        PeerCall.showError(peerCall, "ICE connection failed.");
        peerCall.activity.showSnackBar("ICE connection failed");
        CallSignaler signalingCallback = (CallSignaler) peerCall.callback;
        signalingCallback.active = false;
        MediaCallController mediaCallController = signalingCallback.context;
        if (mediaCallController.activity != null) {
          mediaCallController.activity.runOnUiThread(new CallStateTask(mediaCallController, false, 1));
        }
      }
    } catch (Throwable t) {
      CrashReporter.instance.reportSafely(t, true);
    }
  }

  public final void onIceConnectionReceivingChange(boolean receiving) {
  }

  public final void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    Log.d("webrtc_client", "IceGatheringState: " + newState);
  }

  public final void onAddStream(MediaStream stream) {
    PeerCall peerCall = this.call;
    try {
      // Only the first video track is attached. An audio-only stream changes nothing, and a later
      // stream with video replaces remoteVideoTrack.
      if (stream.videoTracks.size() > 0) {
        peerCall.remoteVideoTrack = stream.videoTracks.get(0);
        peerCall.remoteVideoTrack.addSink(peerCall.remoteRenderer);
        peerCall.callback.getClass();
      }
    } catch (Throwable t) {
      CrashReporter.instance.reportSafely(t, true);
    }
  }

  public final void onRemoveStream(MediaStream stream) {
    try {
      // Disposes the first video track; for a stream with no video, get(0) throws and the error is
      // reported.
      stream.videoTracks.get(0).dispose();
    } catch (Throwable t) {
      CrashReporter.instance.reportSafely(t, true);
    }
  }

  public final void onDataChannel(DataChannel dc) {
    // Any incoming data channel is reported as an error through showError.
    String errorMessage = "AppRTC doesn't use data channels, but got: " + dc.label() + " anyway!";
    PeerCall.showError(this.call, errorMessage);
  }

  public final void onRenegotiationNeeded() {
  }

  public final void onIceCandidateError(IceCandidateErrorEvent event) {
  }

  public final void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
    PeerCall peerCall = this.call;
    try {
      // Works like onAddStream but per receiver: only video tracks are attached, and audio tracks
      // are ignored.
      if (receiver.track() != null && receiver.track() instanceof VideoTrack) {
        peerCall.remoteVideoTrack = (VideoTrack) receiver.track();
        peerCall.remoteVideoTrack.addSink(peerCall.remoteRenderer);
        peerCall.callback.getClass();
      }
    } catch (Throwable t) {
      CrashReporter.instance.reportSafely(t, true);
    }
  }

  public final void onRemoveTrack(RtpReceiver receiver) {
  }

  public final void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
  }

  public final void onConnectionChange(PeerConnection.PeerConnectionState newState) {
  }

  public final void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
  }

  public final void onTrack(RtpTransceiver transceiver) {
  }
}
