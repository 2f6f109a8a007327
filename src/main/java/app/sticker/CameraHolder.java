package app.sticker;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import net.ossrs.yasea.SrsCameraView;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import animation.reaction.ConnectionHandler;
import app.broadcast.GridPoint;
import app.candy.CandyBoardAnimator;
import app.effect.EffectType;
import app.effect.FaceDetector;
import app.util.CrashReporter;

/**
 * The broadcaster's camera as the face effects see it: which camera, its rotation, the camera view
 * frames come from, and the sticker renderer that draws masks, gifts and face swaps over them.
 * mode: 0 off, 1 a mask, 2 a face gift, 3 no swap. While an effect is on, the camera view's
 * frames come here: the faces found in a frame get the renderer's stickers.
 */
public final class CameraHolder implements SrsCameraView.BufferCallback {
    public int cameraId;
    public boolean isOpen;
    public int rotation;
    public SrsCameraView cameraView;
    public LiveVideoBroadcastActivity activity;
    public int mode;
    public boolean active;
    public StickerRenderer stickerRenderer;

    /** The renderer is made once, for this camera's view, at the camera's preview size. */
    public final void prepare() {
        if (stickerRenderer == null) {
            StickerRenderer renderer = new StickerRenderer();
            renderer.activity = activity;
            renderer.cameraView = cameraView;
            renderer.stickerIdsByKey = new HashMap();
            renderer.drawableCache = new HashMap();
            renderer.effectCache = new HashMap();
            renderer.pendingFrames = new HashMap();
            renderer.fillPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            renderer.maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            renderer.drawRect = new Rect();
            renderer.maskState = new CandyBoardAnimator(null, 0, 0);
            renderer.coordinateMapper = new CoordinateMapper(renderer);
            // A frame waits for at most two before it: later frames pass without stickers.
            renderer.frameLimit = 2;
            try {
                GridPoint previewSize = activity.getBroadcaster().getPreviewSize();
                renderer.outputSize = previewSize != null ? previewSize : new GridPoint(640, 480);
            } catch (Exception e) {
                renderer.outputSize = new GridPoint(640, 480);
            }
            stickerRenderer = renderer;
        }
        if (cameraView != null && cameraView.getBufferCallback() == null) {
            cameraView.setBufferCallback(this);
        }
        isOpen = true;
    }

    public final void refresh() {
        prepare();
        active = mode != 0;
    }

    /** 0 removes the effects, any other mode keeps them on. */
    public final void setMode(int mode) {
        this.mode = mode;
        active = mode != 0;
        if (mode == 0 && stickerRenderer != null) {
            stickerRenderer.removeSticker(0);
        }
    }

    /** Puts the effect's picture (a mask or a face gift) on the faces. */
    public final void applyEffect(int mode, String effectType, Drawable drawable, ConnectionHandler listener) {
        prepare();
        this.mode = mode;
        active = true;
        stickerRenderer.registerSticker(0, effectType, drawable, listener);
    }

    public final void applySwap(String sourceImage) {
        prepare();
        active = true;
        stickerRenderer.startFaceSwap(sourceImage);
    }

    public final void setFaceFilterEnabled(boolean enabled) {
        prepare();
        stickerRenderer.glRenderEnabled = enabled;
    }

    public final void release(boolean all) {
        if (stickerRenderer != null) {
            stickerRenderer.releaseEffects();
            if (all) {
                stickerRenderer = null;
            }
        }
        if (cameraView != null && cameraView.getBufferCallback() == this) {
            cameraView.setBufferCallback(null);
        }
        isOpen = false;
        active = false;
    }

    /**
     * A camera frame: with an effect on and a sticker registered, the faces in it get the
     * stickers, and the drawn frame goes out through the broadcaster's frame context.
     */
    @Override
    public void onGetRgbaFrame(IntBuffer rgba, int width, int height) {
        StickerRenderer renderer = stickerRenderer;
        if (!active || renderer == null || renderer.busy || rgba == null || renderer.stickerIdsByKey.isEmpty()) {
            return;
        }
        try {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.copyPixelsFromBuffer(rgba);
            ArrayList<StickerFace> faces = FaceDetector.getInstance().detectFaces(frame, cameraId == 1, null, null);
            if (faces.isEmpty()) {
                frame.recycle();
                return;
            }
            renderer.enqueueFrames(frame, faces, mode == 2 ? EffectType.FACE_GIFT : EffectType.FACE_MASK, null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}
