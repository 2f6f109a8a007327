// Stand-in for the modified WebRTC's VideoCodecInfo (not served).
package org.webrtc;

import java.util.Collections;
import java.util.Map;

/**
 * Pairs a codec name with its parameters, never null.
 */
public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params == null ? Collections.<String, String>emptyMap() : params;
    }

    @Override
    public String toString() {
        return "VideoCodec{" + name + " " + params + "}";
    }
}
