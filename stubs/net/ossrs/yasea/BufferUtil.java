// Stand-in for the Yasea fork's PCM buffer helper (not served): 16-bit little-endian samples to and from bytes.
package net.ossrs.yasea;

public final class BufferUtil {
    private BufferUtil() {
    }

    /** The first length bytes as 16-bit little-endian samples. */
    public static short[] toShortArray(byte[] bytes, int length) {
        short[] samples = new short[length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return samples;
    }

    public static byte[] toByteArray(short[] samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }
}
