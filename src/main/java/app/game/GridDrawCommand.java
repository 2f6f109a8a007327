/*
 * Draws one frame of a colored beam that stretches either up a column, from the target's bottom to
 * the cell's top, or along a row, from the cell's left edge to the target's right edge. Three
 * parallel guide lines, on the cell's two edges and its middle, are stroked with a glow paint at
 * half alpha, and the swept area is filled as a rounded rect with the solid paint. The length
 * grows over the first half of the DrawContext's frameCount and then stays full, while alpha rises
 * over the first half and falls over the second. Paths and paints are shared fields of the
 * context, and exceptions are logged through CrashReporter.
 */
package app.game;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import app.candy2.EventRelay;
import app.util.CrashReporter;
import com.vnnar.ColorUtils2;
import helpers.ValueUtils;

public final class GridDrawCommand implements ActionCallback {
    public final DrawContext context;
    /**
     * The cell the beam starts from; its width sets the stroke width and the spacing of the guide
     * lines.
     */
    public final RectF bounds;
    public final int index;
    public final boolean vertical;
    /**
     * The rect the beam reaches: a vertical beam is anchored at its bottom, and a horizontal one
     * ends at its right edge.
     */
    public final RectF target;
    public final int colorIndex;

    public GridDrawCommand(DrawContext ctx,
                    RectF cell,
                    int step,
                    boolean vert,
                    RectF bounds,
                    int hue) {
        context = ctx;
        this.bounds = cell;
        index = step;
        vertical = vert;
        target = bounds;
        colorIndex = hue;
    }

    @Override
    public final void onAction(EventRelay relay) {
        try {
            int size = Math.round(bounds.right - bounds.left);
            // The stroke is a sixth of the cell width in whole pixels; for example, width 90 gives
            // 15.
            int strokeWidth = size / 3 / 2;
            int nextStep = index + 1;
            // Progress is twice the frame fraction, capped at 1, so with frameCount 20 index 4
            // gives 0.5 and every index from 9 on gives the full length.
            float progress = (float)nextStep / (float)context.frameCount * 2.0F;
            if (progress > 1.0F) {
                progress = 1.0F;
            }
            // fades in over the first half of the frames and out over the second
            int alpha;
            // With frameCount 20, index 3 scales 4 of 10 to 255, and index 14 scales 5 of 10.
            if (index < context.frameCount / 2) {
                alpha = ValueUtils.scaleRound(nextStep, context.frameCount / 2, 255.0F);
            } else {
                alpha = ValueUtils.scaleRound(context.frameCount - nextStep, context.frameCount / 2, 255.0F);
            }
            alpha = alpha > 255 ? 255 : alpha;
            Path path;
            if (vertical) {
                float left = this.bounds.left;
                float top = this.bounds.top;
                float targetLeft = this.target.left;
                float targetBottom = this.target.bottom;
                path = context.paints.verticalPath;
                path.reset();
                path.moveTo(targetLeft, targetBottom);
                // This moves from the target's bottom at progress 0 to the cell's top at progress
                // 1; for example, progress 0.5 with top 100 and bottom 700 gives 400.
                float lineTop = (targetBottom - top) * (1.0F - progress) + top;
                path.lineTo(left, lineTop);
                // The middle and right lines sit half a width and a full width to the right of the
                // left line.
                path.moveTo(size / 2 + targetLeft, targetBottom);
                path.lineTo(size / 2 + left, lineTop);
                path.moveTo(targetLeft + (float)size, targetBottom);
                path.lineTo((float)size + left, lineTop);
                context.paints.gridVerticalA.setStrokeWidth((float)strokeWidth);
                context.paints.gridVerticalB.setStrokeWidth((float)strokeWidth);
                context.paints.gridVerticalA.setColor(ColorUtils2.glowColor(colorIndex));
                context.paints.gridVerticalB.setColor(ColorUtils2.solidColor(colorIndex));
                // The guide lines get half the alpha of the fill.
                context.paints.gridVerticalA.setAlpha(alpha / 2);
                context.paints.gridVerticalB.setAlpha(alpha);
                ((Canvas)relay.target).drawPath(path, context.paints.gridVerticalA);
                ((Canvas)relay.target).drawRoundRect(left, lineTop, this.target.right, this.target.bottom, 16.0F, 16.0F, context.paints.gridVerticalB);
            } else {
                float left = this.bounds.left;
                float top = this.bounds.top;
                float targetRight = this.target.right;
                float targetTop = this.target.top;
                path = context.paints.horizontalPath;
                path.reset();
                path.moveTo(left, top);
                // Starts at the cell's left edge with progress 0 and reaches targetRight at 1. For
                // example, progress 0.5 with left 200 and targetRight 800 gives 500.
                float lineRight = (targetRight - left) * progress + left;
                path.lineTo(lineRight, targetTop);
                path.moveTo(left, size / 2 + top);
                path.lineTo(lineRight, size / 2 + targetTop);
                path.moveTo(left, top + (float)size);
                path.lineTo(lineRight, targetTop + (float)size);
                context.paints.gridHorizontalA.setStrokeWidth((float)strokeWidth);
                context.paints.gridHorizontalB.setStrokeWidth((float)strokeWidth);
                context.paints.gridHorizontalA.setColor(ColorUtils2.glowColor(colorIndex));
                context.paints.gridHorizontalB.setColor(ColorUtils2.solidColor(colorIndex));
                context.paints.gridHorizontalA.setAlpha(alpha / 2);
                context.paints.gridHorizontalB.setAlpha(alpha);
                ((Canvas)relay.target).drawPath(path, context.paints.gridHorizontalA);
                ((Canvas)relay.target).drawRoundRect(left, top, lineRight, this.target.bottom, 16.0F, 16.0F, context.paints.gridHorizontalB);
            }

            // The shared path is cleared after drawing, so the next command starts from an empty
            // path.
            path.reset();
        } catch (Exception e) {
            CrashReporter.instance.logException(e, true);
        }
    }
}
