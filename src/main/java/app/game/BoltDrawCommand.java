/*
 * Draws one frame of a lightning bolt from the center of one cell toward the center of another,
 * reaching the share of the distance given by a progress percent. The path is rebuilt on every
 * call in the DrawContext's shared boltPath from quadratic segments with random sideways jitter,
 * so successive frames flicker. A filled spark circle marks the end center, and when showCircle is
 * set a glow circle and the icon bitmap mark the start. Paints, colors and the random source all
 * come from the DrawContext, and any exception is logged through CrashReporter with no further
 * drawing.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import app.candy2.EventRelay;
import app.util.CrashReporter;
import com.vnnar.ColorUtils2;

import java.util.Random;

public final class BoltDrawCommand implements ActionCallback {
    public final DrawContext context;
    public final RectF from;
    public final RectF to;
    /**
     * Percent of the way from the start center to the end center; 100 or more switches the path to
     * the inner paint.
     */
    public final int progress;
    /**
     * Color index passed to ColorUtils2 to get the spark and glow colors.
     */
    public final int color;
    public final boolean showCircle;
    public final Bitmap image;

    public BoltDrawCommand(DrawContext ctx,
                    RectF start,
                    RectF end,
                    int percent,
                    int tint,
                    boolean glow,
                    Bitmap icon) {
        context = ctx;
        from = start;
        to = end;
        progress = percent;
        color = tint;
        showCircle = glow;
        image = icon;
    }

    @Override
    public final void onAction(EventRelay relay) {
        Random random = context.random;
        try {
            // The start cell's width sets the stroke widths, the center offset and every jitter
            // and circle radius. The end center is found by adding the same half-width, so it
            // lands exactly only for cells of equal width.
            float size = from.right - from.left;
            context.setStrokeWidths(size, context.paints.boltOuter, context.paints.boltInner);
            context.setStrokeWidths(size, context.paints.sparkOuter, context.paints.sparkPaint);
            context.paints.boltOuter.setColor(context.outerColor);
            context.paints.boltInner.setColor(context.innerColor);
            float half = size / 2.0F;
            float startX = from.left + half;
            float startY = from.top + half;
            float endX = to.left + half;
            float endY = to.top + half;
            float dy = (endY - startY) * (float)progress / 100.0F;
            context.paints.boltPath.reset();
            context.paints.boltPath.moveTo(startX, startY);
            Point startPoint = new Point();
            Point control = new Point();
            float dx = (endX - startX) * (float)progress / 100.0F;
            Point end = new Point(Math.round(startX), Math.round(startY));
            startPoint.x = Math.round(startX);
            startPoint.x = Math.round(startY);
            // The run to the tip is cut into eighths: the loop covers seven of them and the final
            // quadTo after it covers the eighth.
            float stepX = dx / 8.0F;
            float stepY = dy / 8.0F;

            // six jittered curve segments towards the current tip of the bolt
            for (int i = 0; i < 6; i++) {
                float x = (float)(i + 1) * stepX;
                float y = (float)(i + 1) * stepY;
                float nextX = (float)(i + 2) * stepX;
                float nextY = (float)(i + 2) * stepY;
                // Jitter goes across the main direction: a mostly horizontal bolt is shifted in y,
                // any other bolt in x.
                boolean horizontal = Math.abs(dx) > Math.abs(dy);
                float step = horizontal ? Math.abs(stepY) : Math.abs(stepX);
                // The offset is up to 1.4 cross-axis steps, and its sign flips on even segments so
                // the bolt zigzags.
                float offset = random.nextFloat() * 1.4F * step;
                if (i % 2 == 0) {
                    offset = -offset;
                }

                float third = size / 3.0F;
                int sign = -1;
                // Offsets outside the range size/3 to size are replaced by a random whole number
                // below the broken limit, keeping the same sign. For example, with size 90 an
                // offset of 12 becomes a random value from 0 to 29. For a size under about 1.5 px
                // the rounded bound is 0, so nextInt throws and the catch logs it.
                if (Math.abs(offset) < third) {
                    if (!(offset < 0.0F)) {
                        sign = 1;
                    }
                    offset = random.nextInt(Math.round(third)) * sign;
                } else if (Math.abs(offset) > size) {
                    if (!(offset < 0.0F)) {
                        sign = 1;
                    }
                    offset = random.nextInt(Math.round(size)) * sign;
                }

                if (horizontal) {
                    y -= offset;
                } else {
                    x -= offset;
                }

                control.x = Math.round(x + startX);
                control.y = Math.round(y + startY);
                end.x = Math.round(nextX + startX);
                end.y = Math.round(nextY + startY);
                context.paints.boltPath.quadTo((float)control.x, (float)control.y, (float)end.x, (float)end.y);
            }

            end.x = Math.round(startX + dx);
            end.y = Math.round(startY + dy);
            // The last segment reuses the final control point and ends exactly at the tip, which
            // is the start plus dx and dy.
            context.paints.boltPath.quadTo((float)control.x, (float)control.y, (float)end.x, (float)end.y);
            // Alpha climbs 5.1 per percent and is clamped to 120..255. Progress 20 gives 102,
            // which is raised to 120, and progress 50 already reaches 255.
            int alpha = progress * 510 / 100;
            if (alpha < 120) {
                alpha = 120;
            }

            if (alpha > 255) {
                alpha = 255;
            }

            context.paints.boltInner.setAlpha(alpha);
            context.paints.boltOuter.setAlpha(alpha);
            context.paints.sparkPaint.setAlpha(alpha);
            context.paints.sparkPaint.setStyle(Paint.Style.FILL);
            context.paints.sparkPaint.setColor(ColorUtils2.solidColor(color));
            float baseRadius = size / 3.0F;
            // The spark sits on the full end center rather than the current tip. Its radius is
            // size/3 plus a random amount below that.
            float radius = baseRadius + random.nextInt(Math.round(baseRadius));
            ((Canvas)relay.target).drawCircle(endX, endY, radius, context.paints.sparkPaint);
            if (showCircle) {
                context.paints.sparkPaint.setColor(ColorUtils2.glowColor(color));
                // The glow radius is 0.7 of the size plus a random amount below half the size; for
                // example, size 90 gives 63 plus 0 to 44.
                float glowRadius = Math.round(size * 0.7) + random.nextInt(Math.round(half));
                ((Canvas)relay.target).drawCircle(startX, startY, glowRadius, context.paints.sparkPaint);
                // startX minus half equals from.left, so the icon is drawn at the start cell's
                // top-left corner.
                float imageLeft = startX - half;
                float imageTop = startY - half;
                if (!image.isRecycled()) {
                    ((Canvas)relay.target).drawBitmap(image, imageLeft, imageTop, context.paints.bitmapPaint);
                }
            }

            // A finished bolt is stroked with the inner paint, an unfinished one with the outer
            // paint.
            if (progress >= 100) {
                ((Canvas)relay.target).drawPath(context.paints.boltPath, context.paints.boltInner);
            } else {
                ((Canvas)relay.target).drawPath(context.paints.boltPath, context.paints.boltOuter);
            }
        } catch (Exception e) {
            CrashReporter.instance.logException(e, true);
        }
    }
}
