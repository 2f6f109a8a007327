/*
 * Value holder pairing a codec name with its capability list. Equality, hash and text form all use
 * both fields, so both must be non-null, and capability lists compare in order.
 */
package app.device2;

import java.util.ArrayList;

public final class MediaCodecInfo {
    public final String name;
    public final ArrayList capabilities;

    public MediaCodecInfo(String name, ArrayList capabilities) {
        this.name = name;
        this.capabilities = capabilities;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MediaCodecInfo)) {
            return false;
        } else {
            MediaCodecInfo otherInfo = (MediaCodecInfo)other;
            return name.equals(otherInfo.name) && capabilities.equals(otherInfo.capabilities);
        }
    }

    public int hashCode() {
        return name.hashCode() * 31 + capabilities.hashCode();
    }

    public String toString() {
        return "MediaCodecInfo(name=" + name + ", capabilities=" + capabilities + ')';
    }
}
