/*
 * Draws one frame of a tile animation as an EventRelay callback. It picks one of three modes by
 * which constructor built it: a stepped frame sequence from the DrawContext's frameBitmaps, a
 * cell's counter tile drawn through DrawContext.drawAt, or a cell image that grows from a fixed
 * bottom-right corner. Each constructor packs its arguments into the same generic fields and sets
 * kind, and onAction casts them back per kind, so a field's runtime type depends on the
 * constructor used. Every branch catches its own exceptions and reports them to CrashReporter, so
 * a failing frame is logged and skipped.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.candy2.EventRelay;
import app.util.CrashReporter;
import app.util3.AppUtils.RectUtils;
import game.board.CandyCell;
import game.board.CandyKind;

public final class BitmapDrawCommand implements ActionCallback {
    /**
     * Selects the branch in onAction: 0 for the frame sequence, 1 for the cell tile, and 2 for the
     * growing image, which is handled as the default case.
     */
    public final int kind;
    /**
     * Holds a RectF for kinds 0 and 2 and a CandyCell for kind 1, and onAction casts it to match.
     */
    public final Object payload;
    public final int position;
    public final int count;
    /**
     * Holds a DrawContext for kinds 0 and 1, and for kind 2 the CandyCell whose image is drawn.
     */
    public final Object source;

    public BitmapDrawCommand(final RectF rect, final int pos, final int total, final CandyCell cell) {
        kind = 2;
        payload = rect;
        position = pos;
        count = total;
        source = cell;
    }

    public BitmapDrawCommand(final DrawContext context, final int pos, final int total, final RectF rect) {
        kind = 0;
        source = context;
        position = pos;
        count = total;
        payload = rect;
    }

    public BitmapDrawCommand(final DrawContext context, final CandyCell cell, final int pos, final int total) {
        kind = 1;
        source = context;
        payload = cell;
        position = pos;
        count = total;
    }

    @Override
    public final void onAction(EventRelay relay) {
        switch (kind) {
            case 0: {
                int position = this.position;
                int total = count;
                RectF rect = (RectF)payload;
                int len = 0;
                try {
                    DrawContext context = (DrawContext)source;
                    Bitmap[] bitmaps = context.paints.frameBitmaps;
                    // frame for this step; out of range falls back to the first one
                    position /= total / bitmaps.length;
                    if (position < bitmaps.length) {
                        len = position;
                    }

                    Bitmap bitmap = bitmaps[len];
                    // A recycled frame is skipped and nothing is drawn for this step.
                    if (!bitmap.isRecycled()) {
                        context.paints.bitmapPaint.setAlpha(255);
                        relay.drawTile(bitmap, rect, context.paints.bitmapPaint);
                    }

                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logException(e, true);
                    return;

                }
            }
            case 1: {
                CandyCell cell = (CandyCell)payload;
                boolean pressed;

                try {
                    // Only RED_COUNTER uses the pressed bitmap; if reading the obstacle throws,
                    // the exception is logged and nothing is drawn.
                    pressed = cell.obstacle.equals(CandyKind.RED_COUNTER);
                } catch (Exception e) {
                    CrashReporter.instance.logException(e, true);
                    return;
                }

                int position = this.position;
                int total = count;
                Bitmap bitmap;

                try {
                    DrawContext context = (DrawContext)source;
                    RectF rect;
                    if (pressed) {
                        bitmap = context.paints.pressedBitmap;
                        rect = RectUtils.copyRect(cell.bounds);
                        // drawAt receives the step, the step count and the rect built from
                        // cell.bounds before the tile is drawn into that same rect.
                        context.drawAt(position, total, rect, 2);
                        // The pressed tile is drawn more transparent (alpha 180) than the normal
                        // one (alpha 230).
                        context.paints.bitmapPaint.setAlpha(180);
                    } else {
                        bitmap = context.paints.normalBitmap;
                        rect = RectUtils.copyRect(cell.bounds);
                        context.drawAt(position, total, rect, 2);
                        context.paints.bitmapPaint.setAlpha(230);
                    }

                    relay.drawTile(bitmap, rect, context.paints.bitmapPaint);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logException(e, true);
                    return;

                }
            }
            default: {
                RectF rect = (RectF)payload;
                int position = this.position;
                int total = count;
                CandyCell cell = (CandyCell)source;

                try {
                    int x = Math.round(rect.right - rect.left);
                    RectF dest = new RectF();
                    // With x the tile width and f = 3x/position*(position-(total+1)), left and top
                    // move back by f, while right and bottom stay at left+x and top+x of the
                    // source. The image therefore grows toward the top-left from a fixed
                    // bottom-right corner. For example, x 100, position 10 and total 4 give f 150
                    // and a 250-pixel square. At position total+1, f is 0 and the source size is
                    // kept.
                    dest.left = rect.left - (float)(x * 3) / (float)position * (float)(position - (total + 1));
                    dest.top = rect.top - (float)(x * 3) / (float)position * (float)(position - (total + 1));
                    dest.right = dest.left + (float)x + (float)(x * 3) / (float)position * (float)(position - (total + 1));
                    dest.bottom = dest.top + (float)x + (float)(x * 3) / (float)position * (float)(position - (total + 1));
                    relay.drawTile(cell.image, dest, null);
                } catch (Exception e) {
                    CrashReporter.instance.logException(e, true);
                }
            }
        }
    }
}
