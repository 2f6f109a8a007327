/*
 * Watches audio receive statistics for a PlayerSession and restarts its connection on request.
 * onStatsDelivered records each rise in the packetsReceived count, and the time of that rise, in
 * the session. When no rise has been seen for more than 24000 ms, it sets the reconnect stopped
 * flag and delays the next check. reconnect reattaches the renderer and creates a new offer unless
 * the session is closed.
 */
package app.player;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.call2.ReconnectListener;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.eris.activity.MainActivity;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

public final class RtcStatsMonitor implements ReconnectListener, RTCStatsCollectorCallback
{
    public final PlayerSession session;
    
    public RtcStatsMonitor(final PlayerSession session) {
        this.session = session;
    }
    
    @Override
    public void onStatsDelivered(final RTCStatsReport rtcStatsReport) {
        try {
            for (final RTCStats rtcStats : rtcStatsReport.getStatsMap().values()) {
                if ("inbound-rtp".equals(rtcStats.getType()) && "audio".equals(rtcStats.getMembers().get("kind"))) {
                    // A missing packetsReceived counts as 0. The value is parsed from its string
                    // form, so any numeric type works.
                    final long long1 = Long.parseLong(String.valueOf(rtcStats.getMembers().getOrDefault("packetsReceived", "0")));
                    // Only a rise counts as progress; an equal or lower count leaves the timestamp
                    // unchanged.
                    if (long1 > this.session.lastPacketCount) {
                        this.session.lastPacketCount = long1;
                        this.session.lastPacketTime = System.currentTimeMillis();
                    }
                }
            }
            // lastPacketTime stays 0 until the first rise, so a stream that never delivered audio
            // cannot trigger this. Pushing the time 60000 ms ahead delays the next trigger: if
            // this fires at T, it fires again only after T + 84000 ms with no new rise.
            if (this.session.lastPacketTime > 0L && System.currentTimeMillis() - this.session.lastPacketTime > 24000L) {
                this.session.lastPacketTime = System.currentTimeMillis() + 60000L;
                this.session.connection.reconnect.stopped = true;
                // The toast appears only for one account id running under one package name.
                if (SessionState.activeSession.account != null && "com.erra.social.web".equals(((MainActivity) CallbackTask.getInstance().activity).getPackageName()) && SessionState.activeSession.account.getAccountId() != null && SessionState.activeSession.account.getAccountId().equals(2L)) {
                    ActivityStack.getTopActivity().showToast("Player is restarting due to inactivity!");
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, false);
        }
    }
    
    @Override
    public void reconnect() {
        try {
            if (this.session.closed) {
                if (SessionState.activeSession.account != null && "com.erra.social.web".equals(((MainActivity) CallbackTask.getInstance().activity).getPackageName()) && SessionState.activeSession.account.getAccountId() != null && SessionState.activeSession.account.getAccountId().equals(2L)) {
                    ActivityStack.getTopActivity().showToast("Player closing. It can not restart");
                }
            }
            else {
                // Reattaches the session's current renderer, then starts a new offer.
                this.session.connection.attachRenderer(this.session.renderer);
                this.session.connection.createOffer();
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
