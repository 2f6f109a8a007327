/*
 * Draws one frame of an image that rises from a zone and fades out over a 36-frame run, recycling
 * its bitmap on the last frame.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.candy2.EventRelay;
import app.util.CrashReporter;
import helpers.ValueUtils;

public final class ImageFadeDrawCommand implements ActionCallback {
    public final DrawContext context;
    public final RectF bounds;
    public final Bitmap bitmap;
    public final int offset;
    public final int age;

    public ImageFadeDrawCommand(DrawContext ctx,
                         RectF rect,
                         Bitmap source,
                         int distance,
                         int time) {
        context = ctx;
        bounds = rect;
        this.bitmap = source;
        this.offset = distance;
        this.age = time;
    }

    @Override
    public final void onAction(EventRelay target) {
        RectF zone = bounds;
        Bitmap image = bitmap;
        int shift = offset;
        int time = age;

        try {
            int width = Math.round(zone.right - zone.left);
            int height = Math.round(zone.bottom - zone.top);
            RectF dest = new RectF();
            // The image is centered across the zone. Vertically its bottom starts at the zone's
            // middle and rises shift pixels per frame, so height 100, image height 30, shift 2 and
            // time 10 put its top exactly at the zone's top.
            dest.left = zone.left + (width - image.getWidth()) / 2;
            dest.top = zone.top + (height - image.getHeight() * 2) / 2 - shift * time;
            dest.right = dest.left + image.getWidth();
            dest.bottom = dest.top + image.getHeight();

            // The remaining share of the 36 frames is scaled to 600 and capped at 255 to give the
            // alpha.
            int alpha = ValueUtils.scaleRound(36 - time, 36, 600.0F);
            if (alpha > 255) {
                alpha = 255;
            }

            context.paints.bitmapPaint.setAlpha(alpha);
            if (!image.isRecycled()) {
                target.drawTile(image, dest, context.paints.bitmapPaint);
                // the last frame frees the bitmap
                if (time == 35 && !image.isRecycled()) {
                    image.recycle();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logException(e, true);
        }
    }
}
