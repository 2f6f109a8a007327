/*
 * Slides a cell image step by step in a fixed direction, drawing it each frame and hiding it once
 * it reaches the target's top edge.
 */
package app.game;

import android.graphics.RectF;

import app.candy2.EventRelay;
import app.util.CrashReporter;
import game.board.CandyCell;

public final class SlideDrawCommand implements ActionCallback {
    public final DrawContext context;
    public final int framesTotal;
    public final RectF shapeRect;
    public final float dx;
    public final float dy;

    public final RectF targetRect;
    public final CandyCell cell;

    public SlideDrawCommand(DrawContext ctx,
                     int totalFrames,
                     RectF rect,
                     float deltaX,
                     float deltaY,
                     RectF target,
                     CandyCell group) {
        context = ctx;
        framesTotal = totalFrames;
        shapeRect = rect;
        dx = deltaX;
        dy = deltaY;
        targetRect = target;
        cell = group;
    }

    @Override
    public final void onAction(EventRelay relay) {
        int step = framesTotal + 1;

        try {
            // shapeRect is changed in place, so the moves add up across calls. For example,
            // framesTotal 3 and dx 2 move it 8 px right per call, and a positive dy moves it up.
            shapeRect.left += (float) step * dx;
            shapeRect.top -= (float) step * dy;
            shapeRect.right += (float) step * dx;
            shapeRect.bottom -= (float) step * dy;
            // hidden once it has moved past the target's top edge
            if (shapeRect.top <= targetRect.top) {
                // Alpha 0 still issues the draw call but leaves nothing visible.
                context.paints.bitmapPaint.setAlpha(0);
            } else {
                context.paints.bitmapPaint.setAlpha(255);
            }

            relay.drawTile(cell.image, shapeRect, context.paints.bitmapPaint);
        } catch (Exception e) {
            CrashReporter.instance.logException(e, true);
        }
    }
}
