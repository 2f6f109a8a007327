/*
 * Pairs a peer connection with the RtcManager generation it was created in.
 */
package app.call2;

import org.webrtc.PeerConnection;

public final class PeerEntry {
    public PeerConnection connection;
    public int epoch;
}
