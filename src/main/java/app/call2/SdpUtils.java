package app.call2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Codec preference in a session description: the payload types of the preferred video codec move
 * to the front of the m=video line, so the other side picks it first.
 */
public final class SdpUtils {
    /** Codecs the other side did not accept (name to reason); H264 in it means H264 stays unpreferred. */
    public static final HashMap codecs = new HashMap();

    private SdpUtils() {
    }

    public static String preferCodec(String codec, String sdp) {
        if (sdp == null) {
            return null;
        }
        String[] lines = sdp.split("\r\n");
        List<String> payloads = new ArrayList<>();
        int mLine = -1;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("m=video ")) {
                mLine = i;
            } else if (lines[i].startsWith("a=rtpmap:") && lines[i].contains(" " + codec + "/")) {
                payloads.add(lines[i].substring("a=rtpmap:".length(), lines[i].indexOf(' ')));
            }
        }
        if (mLine < 0 || payloads.isEmpty()) {
            return sdp;
        }
        String[] parts = lines[mLine].split(" ");
        StringBuilder m = new StringBuilder(parts[0] + " " + parts[1] + " " + parts[2]);
        for (String p : payloads) {
            m.append(' ').append(p);
        }
        for (int i = 3; i < parts.length; i++) {
            if (!payloads.contains(parts[i])) {
                m.append(' ').append(parts[i]);
            }
        }
        lines[mLine] = m.toString();
        return String.join("\r\n", lines) + "\r\n";
    }

    /** The local description: H264 first when enabled (and not refused), else VP8. */
    public static String preferCodecs(String sdp, boolean video, boolean h264) {
        return video ? preferCodec(h264 && !codecs.containsKey("H264") ? "H264" : "VP8", sdp) : sdp;
    }

    /** The remote description, with H264 preferred when it is enabled here. */
    public static String adjustSdp(String sdp, boolean audioOnly, boolean h264) {
        return audioOnly || !h264 ? sdp : preferCodec("H264", sdp);
    }
}
