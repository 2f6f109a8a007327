// Stand-in for the modified WebRTC's ResolutionAdjustment (not served): what frame sizes are rounded to.
package org.webrtc;

public enum ResolutionAdjustment {
    NONE(1), MULTIPLE_OF_2(2), MULTIPLE_OF_4(4), MULTIPLE_OF_8(8), MULTIPLE_OF_16(16);

    private final int value;

    ResolutionAdjustment(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
