package app.sticker;

import android.graphics.drawable.Drawable;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import net.ossrs.yasea.SrsCameraView;

import java.util.HashMap;

import animation.reaction.ConnectionHandler;

/**
 * The broadcaster's camera as the face effects see it: which camera, its rotation, the camera view
 * frames come from, and the sticker renderer that draws masks, gifts and face swaps over them.
 * mode: 0 off, 1 a mask, 2 a face gift, 3 no swap.
 */
public final class CameraHolder {
    public int cameraId;
    public boolean isOpen;
    public int rotation;
    public SrsCameraView cameraView;
    public LiveVideoBroadcastActivity activity;
    public int mode;
    public boolean active;
    public StickerRenderer stickerRenderer;

    /** The renderer is made once, for this camera's view. */
    public final void prepare() {
        if (stickerRenderer == null) {
            StickerRenderer renderer = new StickerRenderer();
            renderer.activity = activity;
            renderer.cameraView = cameraView;
            renderer.stickerIdsByKey = new HashMap();
            renderer.drawableCache = new HashMap();
            renderer.effectCache = new HashMap();
            renderer.pendingFrames = new HashMap();
            stickerRenderer = renderer;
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
        isOpen = false;
        active = false;
    }
}
