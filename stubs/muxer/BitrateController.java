// Stand-in for the live publisher library's bitrate monitor under a renamed name: it counts the
// bytes the muxer wrote since it began.
package muxer;

public class BitrateController {
    public final Stats stats = new Stats();
    public boolean enabled;

    public static class Stats {
        public long sent;

        public long bytesSent() {
            return sent;
        }
    }

    public void begin(String path) {
        stats.sent = 0;
        enabled = true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
