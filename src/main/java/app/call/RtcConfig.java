/*
 * Bundles the three constraint sets and the ICE server list for a PeerCall. Servers come from the
 * session settings when that list is non-empty; otherwise a built-in fallback set of STUN servers
 * plus one TURN server is used.
 */
package app.call;

import java.util.LinkedList;
import java.util.List;

import app.base2.SessionState;
import app.util.CrashReporter;
import com.mobile.eris.misc.StringUtil;

import com.mobile.eris.model.ContactInfo;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;

public final class RtcConfig {
    public final MediaConstraints audioConstraints;
    public final MediaConstraints videoConstraints;
    public final MediaConstraints peerConstraints;
    public LinkedList iceServers = null;

    public RtcConfig(MediaConstraints peerConstraints, MediaConstraints videConstraints,MediaConstraints audioConstraints) {
        LinkedList servers = new LinkedList();
            try {
                if (SessionState.DEFAULT.settings.getIceServers() != null && SessionState.DEFAULT.settings.getIceServers().size() > 0) {
                    for (ContactInfo server : SessionState.DEFAULT.settings.getIceServers()) {
                        // Each ContactInfo holds the server URL in its nickname, the username in
                        // its avatar URL and the password in its remark.
                        String url = server.getNickname();
                        String username = server.getAvatarUrl();
                        String password = server.getRemark();
                        // If either credential is empty both are cleared, so a server never gets a
                        // username without a password or the reverse.
                        if (StringUtil.isEmpty(username) || StringUtil.isEmpty(password)) {
                            username = "";
                            password = "";
                        }
                        servers.add(new PeerConnection.IceServer(url, username, password));
                    }
                } else {
                    // Fallback list: the first and last entries carry credentials and the rest are
                    // credential-less STUN servers.
                    servers.add(new PeerConnection.IceServer("stun:numb.viagenie.ca:3478", "turn-user@example.com", "TURN_PASSWORD"));
                    servers.add(new PeerConnection.IceServer("stun:stun2.l.google.com:19302"));
                    servers.add(new PeerConnection.IceServer("stun:stun3.l.google.com:19302"));
                    servers.add(new PeerConnection.IceServer("stun:stun4.l.google.com:19302"));
                    servers.add(new PeerConnection.IceServer("stun:stun.l.google.com:19302"));
                    servers.add(new PeerConnection.IceServer("stun:stun1.l.google.com:19302"));
                    servers.add(new PeerConnection.IceServer("turn:numb.viagenie.ca", "turn-user@example.com", "TURN_PASSWORD"));
                }
            }
            catch(Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        // iceServers is never null after construction, though it can be empty when the first read
        // fails.
        this.iceServers = servers;
        this.peerConstraints = peerConstraints;
        this.videoConstraints = videConstraints;
        this.audioConstraints = audioConstraints;
    }
}
