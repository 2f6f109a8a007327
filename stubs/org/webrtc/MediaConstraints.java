// Stand-in for the modified WebRTC's MediaConstraints (not served).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike WebRTC, KeyValuePair here defines no equals, hashCode or toString, and the class has no
 * toString.
 */
public class MediaConstraints {
    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    /** Whether a mandatory or optional constraint sets key to "true". */
    boolean isTrue(String key) {
        for (List<KeyValuePair> list : List.of(mandatory, optional)) {
            for (KeyValuePair pair : list) {
                if (pair.getKey().equals(key)) {
                    return "true".equalsIgnoreCase(pair.getValue());
                }
            }
        }
        return false;
    }
}
