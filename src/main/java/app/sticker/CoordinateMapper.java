package app.sticker;

import android.graphics.Rect;

import app.util.CrashReporter;

/**
 * Places the stickers of a camera frame on its faces. Faces are found in the frame's pixels; the
 * frame is drawn at scale (output width / frame width), and y is offset by the letterbox, if any.
 * Each task gets its layout and goes to the renderer; its handler hears of it after drawing.
 */
public final class CoordinateMapper {
    public final StickerRenderer renderer;
    public float scale = 1f;
    public float offsetY;

    public CoordinateMapper(StickerRenderer renderer) {
        this.renderer = renderer;
    }

    public final float mapY(float y) {
        return y * scale + offsetY;
    }

    /**
     * A mask covers its face with a margin of a fifth of its width on each side and sits a third
     * of its height higher, so that it reaches over the forehead.
     */
    public final void submit(FrameTask task) {
        try {
            StickerLayout layout = new StickerLayout();
            Rect bounds = task.target.bounds;
            float width = bounds.width() * 1.4f;
            float height = bounds.height() * 1.4f;
            layout.x = bounds.left - bounds.width() * 0.2f;
            layout.y = bounds.top - bounds.height() / 3f;
            layout.width = width;
            layout.height = height;
            if (task.target.mouthLeft != null && task.target.mouthRight != null) {
                layout.start.set(task.target.mouthLeft);
                layout.end.set(task.target.mouthRight);
            }
            task.layout = layout;
            renderer.drawFrame(task);
            if (task.handler != null) {
                task.handler.handleResult(this, task);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}
