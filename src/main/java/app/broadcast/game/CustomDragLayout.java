package app.broadcast.game;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;

import app.sticker.BitmapFrame;
import app.util.CrashReporter;

/**
 * The drag layer of the block board (the first commit has it as JBlockEvent.CustomDragLayout in
 * JBlockEvent.kt, the Kotlin copy of BlockDragController that is not built): it draws the block
 * being dragged and the blasts of cleared lines over the board, and never takes the touches.
 */
public class CustomDragLayout extends RelativeLayout {
    private DragPiece dragInfo;
    public final ArrayList blasts = new ArrayList();

    public CustomDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            DragPiece drag = dragInfo;
            if (drag != null && drag.snapshot != null) {
                canvas.save();
                canvas.scale(drag.scaleX, drag.scaleY);
                canvas.drawBitmap(drag.snapshot, drag.gridX, drag.gridY, null);
                canvas.restore();
            }
            synchronized (blasts) {
                Iterator iterator = blasts.iterator();
                while (iterator.hasNext()) {
                    BitmapAnimator blast = (BitmapAnimator) iterator.next();
                    BitmapFrame frame = blast.nextFrame();
                    if (frame == null) {
                        iterator.remove();
                    } else if (frame.bitmap != null && !frame.bitmap.isRecycled()) {
                        canvas.drawBitmap(frame.bitmap, blast.x - frame.bitmap.getWidth() / 2f, blast.y - frame.bitmap.getHeight() / 2f, null);
                    }
                }
                setWillNotDraw(blasts.size() == 0 && dragInfo == null);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public void setDragInfo(DragPiece info) {
        dragInfo = info;
        setWillNotDraw(info == null && blasts.isEmpty());
        invalidate();
    }
}
