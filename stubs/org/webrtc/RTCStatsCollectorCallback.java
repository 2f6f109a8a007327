// Stand-in for the modified WebRTC's RTCStatsCollectorCallback (not served).
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
