package app.convert;

import com.common.nativecall.YuvNative;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/** Turns camera frames (NV21) into RGBA, with the options it was made with. */
public final class FrameConverter {
    public final ConverterOptions options;

    public FrameConverter(ConverterOptions options) {
        this.options = options;
    }

    /** The RGBA (or, with bgr, BGRA) picture of the frame, written into the buffer (width x height x 4 bytes). */
    public final void convertFrame(byte[] frame, int width, int height, Buffer target) {
        byte[] rgba = YuvNative.getInstance().yuvlib_NV420ToRGBA(frame, width, height, width, height, options.flipVertical, 0, 0);
        if (options.bgr) {
            for (int i = 0; i < rgba.length; i += 4) {
                byte red = rgba[i];
                rgba[i] = rgba[i + 2];
                rgba[i + 2] = red;
            }
        }
        ByteBuffer buffer = (ByteBuffer) target;
        buffer.clear();
        buffer.put(rgba);
        buffer.flip();
    }
}
