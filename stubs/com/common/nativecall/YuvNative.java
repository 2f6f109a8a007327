// Stand-in for a JNI wrapper of libyuv (a private native library, not served): the two frame conversions the code
// calls, done in Java.
package com.common.nativecall;

import java.nio.ByteBuffer;

public final class YuvNative {
    private static final YuvNative INSTANCE = new YuvNative();

    private YuvNative() {
    }

    public static YuvNative getInstance() {
        return INSTANCE;
    }

    /** Whether the native filters are missing on this device; always so here. */
    public static boolean b() {
        return true;
    }

    /**
     * An NV21 camera frame (width x height) as RGBA bytes of outWidth x outHeight: turned by rotation degrees
     * (0, 90, 180, 270), mirrored when flip is set, and scaled to fit.
     *
     * @param mode the conversion mode; every mode converts the same way here
     */
    public byte[] yuvlib_NV420ToRGBA(byte[] frame, int width, int height, int outWidth, int outHeight,
                                     boolean flip, int rotation, int mode) {
        boolean turned = rotation == 90 || rotation == 270;
        int rotatedW = turned ? height : width;
        int rotatedH = turned ? width : height;
        byte[] out = new byte[outWidth * outHeight * 4];
        int chroma = width * height;
        for (int oy = 0; oy < outHeight; oy++) {
            for (int ox = 0; ox < outWidth; ox++) {
                int rx = ox * rotatedW / outWidth;
                int ry = oy * rotatedH / outHeight;
                if (flip) {
                    rx = rotatedW - 1 - rx;
                }
                int sx;
                int sy;
                switch (rotation) {
                    case 90: sx = ry; sy = height - 1 - rx; break;
                    case 180: sx = width - 1 - rx; sy = height - 1 - ry; break;
                    case 270: sx = width - 1 - ry; sy = rx; break;
                    default: sx = rx; sy = ry;
                }
                int y = (frame[sy * width + sx] & 0xff) - 16;
                int uv = chroma + (sy / 2) * width + (sx & ~1);
                int v = (frame[uv] & 0xff) - 128;
                int u = (frame[uv + 1] & 0xff) - 128;
                int y1192 = 1192 * Math.max(0, y);
                int i = (oy * outWidth + ox) * 4;
                out[i] = clamp((y1192 + 1634 * v) >> 10);
                out[i + 1] = clamp((y1192 - 833 * v - 400 * u) >> 10);
                out[i + 2] = clamp((y1192 + 2066 * u) >> 10);
                out[i + 3] = (byte) 0xff;
            }
        }
        return out;
    }

    /** The same conversion as yuvlib_NV420ToRGBA. */
    public byte[] yuvlib_NV420ToRGBA2(byte[] frame, int width, int height, int outWidth, int outHeight,
                                      boolean flip, int rotation, int mode) {
        return yuvlib_NV420ToRGBA(frame, width, height, outWidth, outHeight, flip, rotation, mode);
    }

    /**
     * Turns an RGBA picture of width x height in the buffer, in place, by rotation degrees (0, 90, 180, 270) and
     * mirrors it when flip is set; the result is outWidth x outHeight (the turned size).
     */
    public void yuvlib_rotateFlipRGBA(ByteBuffer buffer, int width, int height, int outWidth, int outHeight,
                                      boolean flip, int rotation) {
        int[] src = new int[width * height];
        int base = buffer.position();
        for (int i = 0; i < src.length; i++) {
            src[i] = buffer.getInt(base + i * 4);
        }
        for (int oy = 0; oy < outHeight; oy++) {
            for (int ox = 0; ox < outWidth; ox++) {
                int rx = flip ? outWidth - 1 - ox : ox;
                int sx;
                int sy;
                switch (rotation) {
                    case 90: sx = oy; sy = height - 1 - rx; break;
                    case 180: sx = width - 1 - rx; sy = height - 1 - oy; break;
                    case 270: sx = width - 1 - oy; sy = rx; break;
                    default: sx = rx; sy = oy;
                }
                buffer.putInt(base + (oy * outWidth + ox) * 4, src[sy * width + sx]);
            }
        }
    }

    private static byte clamp(int value) {
        return (byte) Math.max(0, Math.min(255, value));
    }
}
