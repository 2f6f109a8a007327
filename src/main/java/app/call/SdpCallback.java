/*
 * Handles the results of creating and applying session descriptions for one PeerCall. A created
 * description is stored on the call and set locally. Each later set success then checks
 * localOfferFirst and which descriptions the connection holds, to decide whether to send the local
 * description through the CallSignaler, call drainIceCandidates, or both.
 */
package app.call;

import android.util.Log;

import app.util.CrashReporter;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class SdpCallback implements SdpObserver {

  public final PeerCall call;

  public SdpCallback(PeerCall call) {
    this.call = call;
  }

  public final void onCreateSuccess(SessionDescription sdp) {

    try {
      // A description created after peerConnection has become null is dropped.
      if (this.call.peerConnection != null) {
        // The SDP text passes through preferIsac first, so the changed copy is what gets set
        // locally and later sent.
        String mungedSdp = PeerCall.preferIsac(sdp.description);
        this.call.sessionDescription = new SessionDescription(sdp.type, mungedSdp);
        this.call.peerConnection.setLocalDescription(this.call.sdpObserver, this.call.sessionDescription);
      }
    } catch (Throwable t) {
      this.call.activity.showSnackBar("Multiple SDP created. If your video call does not work, please restart application and try again");
      CrashReporter.instance.reportSafely(t, true);
    }
  }

  public final void onSetSuccess() {
    PeerCall peerCall = this.call;

    try {
      PeerConnection pc = peerCall.peerConnection;
      if (pc == null) {
        Log.e("webrtc_client", "onSetSuccess: failed for pc is null!");
        return;
      }
      // With localOfferFirst, success with no remote description means the local description was
      // just set, so it is sent. Success with a remote description present leads to
      // drainIceCandidates instead.
      if (peerCall.localOfferFirst) {
        if (pc.getRemoteDescription() == null) {
          Log.e("webrtc_client", "Local SDP set succesfully");
          CallListener callback = peerCall.callback;
          SessionDescription description = peerCall.sessionDescription;
          CallSignaler signalingCallback = (CallSignaler) callback;
          signalingCallback.sendSessionDescription(description);
        } else {
          Log.e("webrtc_client", "Remote SDP set succesfully");
          PeerCall.drainIceCandidates(peerCall);
        }
      } else if (pc.getLocalDescription() != null) {
        Log.e("webrtc_client", "Local SDP set succesfully");
        CallListener callback = peerCall.callback;
        SessionDescription description = peerCall.sessionDescription;
        CallSignaler signalingCallback = (CallSignaler) callback;
        signalingCallback.sendSessionDescription(description);
        PeerCall.drainIceCandidates(peerCall);
      } else {
        Log.e("webrtc_client", "Remote SDP set succesfully");
      }
    } catch (Throwable t) {
      CrashReporter.instance.reportSafely(t, true);
    }
  }

  public final void onCreateFailure(String s) {
    String errorMessage = "createSDP error: " + s;
    PeerCall.showError(this.call, errorMessage);
  }

  public final void onSetFailure(String s) {
    String errorMessage = "setSDP error: " + s;
    PeerCall.showError(this.call, errorMessage);
  }
}
