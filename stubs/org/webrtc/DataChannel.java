// Stand-in for the modified WebRTC's DataChannel (not served): the stand-in connection opens none.
package org.webrtc;

public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
