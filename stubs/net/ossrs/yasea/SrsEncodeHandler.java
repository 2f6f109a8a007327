// Stand-in for the Yasea publisher's encoder event handler (not served).
package net.ossrs.yasea;

public class SrsEncodeHandler {
    /** @param listener hears of the encoder's events; nothing is encoded here */
    public SrsEncodeHandler(SrsEncodeListener listener) {
    }

    public interface SrsEncodeListener {
        void onNetworkWeak();

        void onNetworkResume();

        void onEncodeIllegalArgumentException(IllegalArgumentException e);
    }
}
