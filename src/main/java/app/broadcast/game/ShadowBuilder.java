/*
 * A drag shadow that draws the dragged view at twice its size. It also records in the EmojiPuzzle
 * how far the touch point sits below the shadow's centre. The framework calls
 * onProvideShadowMetrics before onDrawShadow, so shadowSize is set by the time drawing starts.
 */
package app.broadcast.game;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import app.util.CrashReporter;
import app.util.AppUtils;

public final class ShadowBuilder extends View.DragShadowBuilder {
    public final float scale;
    public Point shadowSize;
    public final EmojiPuzzle puzzle;

    public ShadowBuilder(EmojiPuzzle emojiPuzzle, View view) {
        super(view);
        this.puzzle = emojiPuzzle;
        this.scale = 2.0f;
    }

    @Override
    public final void onDrawShadow(Canvas canvas) {
        try {
            // Maps the view's own size onto the shadow size. Example: a 60 by 40 view drawn into a
            // 120 by 80 shadow is scaled by 2 on both axes.
            canvas.scale(((float) this.shadowSize.x) / ((float) getView().getWidth()), ((float) this.shadowSize.y) / ((float) getView().getHeight()));
            getView().draw(canvas);
        } catch (Exception e) {
            CrashReporter.Companion.reportSafely(e, true);
        }
    }

    // The shadow is drawn enlarged; optionally the touch point is moved below it so the finger does not cover it
    @Override
    public final void onProvideShadowMetrics(Point outShadowSize, Point touchPoint) {
        EmojiPuzzle emojiPuzzle = this.puzzle;
        try {
            int width = Math.round(((float) getView().getWidth()) * this.scale);
            int height = Math.round(this.scale * ((float) getView().getHeight()));
            outShadowSize.set(width, height);
            this.shadowSize = outShadowSize;
            if (emojiPuzzle.touchPointAbove) {
                // The offset is half the shadow height plus AppUtils.dpToPx(activity, 40).
                // Example: with a shadow height of 120 and dpToPx returning 80, the offset is 140
                // and the touch point's y is 200. When touchPointAbove is false the offset is
                // reset to 0 and the touch point is the shadow's centre.
                emojiPuzzle.touchOffsetY = (height / 2) + AppUtils.dpToPx(emojiPuzzle.activity, 40);
            } else {
                emojiPuzzle.touchOffsetY = 0;
            }
            touchPoint.set(width / 2, (height / 2) + emojiPuzzle.touchOffsetY);
        } catch (Exception e) {
            CrashReporter.Companion.reportSafely(e, true);
        }
    }
}
