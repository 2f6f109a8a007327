/*
 * Immutable chunk of raw bytes with its timestamp and a flag marking the final chunk.
 */
package app.audio.transcode;

import java.util.Arrays;

public final class RawBuffer {
    public final byte[] data;
    public final boolean isLast;
    public final long timestamp;

    /**
     * The argument order (data, timestamp, isLast) differs from the field order.
     */
    public RawBuffer(byte[] data, long timestamp, boolean isLast) {
        this.data = data;
        this.isLast = isLast;
        this.timestamp = timestamp;
    }

    @Override
    public final String toString() {
        // Prints every byte of data and isLast but leaves out timestamp.
        return "RawBuffer{" +
                "data=" + Arrays.toString(data) +
                ", isLast=" + isLast +
                '}';
    }
}
