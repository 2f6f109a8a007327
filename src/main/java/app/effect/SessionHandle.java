package app.effect;

import android.graphics.Bitmap;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.media.FrameSize;
import app.sticker.CameraHolder;
import app.sticker.GlRenderer;
import app.sticker.StickerFace;
import app.sticker.StickerRenderer;
import app.util.ActionHandler;

/**
 * The broadcaster's hold on the effects of its outgoing video: which effects are on (face filter,
 * photo, shared video, drawing, ...), the effect pictures waiting to be drawn over the frames, and
 * the frames themselves on their way to the encoder (its LiveSession).
 */
public final class SessionHandle {
    public final BaseActivity activity;
    public final BaseActivity host;
    public final LiveSession session;
    public ActionHandler actionHandler;
    public GlRenderer renderer = new GlRenderer();
    public final Collection<EffectBuffer> queue = new ConcurrentLinkedQueue<>();
    public int lastWidth;
    public int lastHeight;
    public int imageResId;
    public String photoPath;
    public EffectType effectType = EffectType.NONE;
    private final EnumSet<EffectType> active = EnumSet.noneOf(EffectType.class);
    private final FrameSize maxSize;

    public SessionHandle(BaseActivity activity, LiveSession session, int maxWidth, int maxHeight) {
        this.activity = activity;
        this.host = activity;
        this.session = session;
        this.maxSize = new FrameSize(maxWidth, maxHeight);
    }

    /** Waiting effect pictures that were recycled meanwhile are dropped. */
    public final void prepare() {
        queue.removeIf(buffer -> buffer.bitmap != null && buffer.bitmap.isRecycled());
    }

    public final boolean isActive(EffectType type) {
        return active.contains(type);
    }

    public final void addEffect(EffectType type) {
        active.add(type);
    }

    public final void removeEffect(EffectType type) {
        active.remove(type);
        queue.removeIf(buffer -> type.equals(buffer.type));
    }

    /** The face effects of these types are over: their pictures go, and the frames go on without them. */
    public final void enableEffects(EffectType... types) {
        for (EffectType type : types) {
            removeEffect(type);
        }
    }

    public final void setEffectType(EffectType type) {
        this.effectType = type;
        active.add(type);
    }

    public final FrameSize getMaxSize() {
        return maxSize;
    }

    /** The largest size within the maximum with the frame's aspect, even-sized for the encoder. */
    public final FrameSize adjustSize(int width, int height, boolean keepAspect) {
        float scale = Math.min(1f, Math.min(maxSize.width / (float) width, maxSize.height / (float) height));
        int w = Math.round(width * scale) & ~1;
        int h = keepAspect ? Math.round(height * scale) & ~1 : Math.min(height, maxSize.height) & ~1;
        return new FrameSize(w, h);
    }

    /** The picture of an effect, scaled to the frames it is drawn on. */
    public final Bitmap renderBitmap(Bitmap bitmap, EffectType type) {
        if (bitmap == null || lastWidth <= 0 || lastHeight <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, lastWidth, lastHeight, true);
    }

    /** An effect picture (a shared video frame, a photo) to draw over the next frames. */
    public final void pushFrame(EffectBuffer buffer, EffectType type, boolean replace) {
        buffer.type = type;
        buffer.ready = true;
        if (replace) {
            queue.removeIf(old -> type.equals(old.type));
        }
        queue.add(buffer);
        active.add(type);
    }

    /** A camera frame, now converted, goes on to the encoder. */
    public final void pushFrame(FrameSink frame) {
        if (session != null) {
            session.deliver(frame);
        }
    }

    /**
     * A camera frame to go through the effects on the GL thread. With a mask or a face gift on,
     * the faces in it get their stickers first (the camera holder's renderer hands the drawn frame
     * on through a FrameCallback); a frame without faces goes on as it is.
     */
    public final void submit(FrameSink frame) {
        renderer.post(() -> {
            if (!drawStickers(frame)) {
                pushFrame(frame);
            }
        });
    }

    private boolean drawStickers(FrameSink frame) {
        if (!(isActive(EffectType.FACE_MASK) || isActive(EffectType.FACE_GIFT)) || frame.data == null
                || !(activity instanceof LiveVideoBroadcastActivity)) {
            return false;
        }
        CameraHolder holder = ((LiveVideoBroadcastActivity) activity).broadcastController.cameraHolder;
        StickerRenderer stickers = holder == null ? null : holder.stickerRenderer;
        if (stickers == null || stickers.stickerIdsByKey.isEmpty()) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(frame.data));
        ArrayList<StickerFace> faces = FaceDetector.getInstance().detectFaces(bitmap, false, null, null);
        if (faces.isEmpty()) {
            bitmap.recycle();
            return false;
        }
        stickers.enqueueFrames(bitmap, faces, effectType, new FrameCallback(this, frame));
        return true;
    }

    /** A picture (a drawing, a shared photo) laid over the outgoing frames as the effect of its type. */
    public final void applyEffect(Bitmap bitmap, EffectType type) {
        EffectBuffer buffer = new EffectBuffer();
        buffer.bitmap = bitmap;
        pushFrame(buffer, type, true);
        addEffect(type);
    }

    public final ArrayList<EffectType> getActiveEffects() {
        return new ArrayList<>(active);
    }
}
