/*
 * Holds the texture, framebuffer, size and filter program for one filtered frame, with shared
 * full-screen quad data: corner positions from -1 to 1 and matching texture coordinates from 0 to
 * 1, in the same corner order.
 */
package app.effect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** The texture and framebuffer a frame is filtered into, and the program that draws it. */
public final class FrameRenderer {
    public static final FloatBuffer vertexBuffer = buffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    public static final FloatBuffer textureBuffer = buffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    public FilterProgram program = new FilterProgram();
    public int textureId;
    public int framebufferId;
    public int width;
    public int height;

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end (8 of 8), so it is rewound to 0 for readers to see
        // all values.
        b.put(values).position(0);
        return b;
    }
}
