// Stand-in for the modified WebRTC's SdpObserver (not served; see PeerConnection for what the stand-in does).
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
