package app.effect;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * A frame waiting for the effects session that it is handed to. When stickers are drawn on it,
 * onFrame gets the finished picture, whose pixels go on in the frame to the session.
 */
public final class FrameCallback {
    public final SessionHandle owner;
    public final FrameSink frame;

    public FrameCallback(SessionHandle owner, FrameSink frame) {
        this.owner = owner;
        this.frame = frame;
    }

    /** joined: the picture is a copy of its own, which is recycled once its pixels are taken. */
    public final void onFrame(Bitmap bitmap, boolean joined) {
        if (bitmap.getWidth() == frame.width && bitmap.getHeight() == frame.height) {
            ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            frame.data = pixels.array();
        }
        if (joined && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        owner.pushFrame(frame);
    }
}
