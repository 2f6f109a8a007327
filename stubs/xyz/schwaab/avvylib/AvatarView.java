// Stand-in for the AvvyLib avatar view (not served): the picture inside a ring of arches, which turn while the view
// is animating, and an optional badge dot.
package xyz.schwaab.avvylib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AvatarView extends AppCompatImageView {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean animating;
    private boolean showBadge;
    private int badgeColor = 0xffff0000;
    private int badgeStrokeColor = 0xffffffff;
    private int badgeStrokeWidth;
    private int borderColor = 0xffffffff;
    private int borderColorEnd = 0xffffffff;
    private int borderThickness = 4;
    private int highlightBorderColor = 0xffffffff;
    private int highlightBorderColorEnd = 0xffffffff;
    private int highlightedBorderThickness = 6;
    private int distanceToBorder;
    private int numberOfArches = 1;
    private float totalArchesDegreeArea = 360f;
    private float turn;

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        invalidate();
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
        invalidate();
    }

    public void setBadgeColor(int color) {
        badgeColor = color;
        invalidate();
    }

    public void setBadgeStrokeColor(int color) {
        badgeStrokeColor = color;
        invalidate();
    }

    public void setBadgeStrokeWidth(int width) {
        badgeStrokeWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        invalidate();
    }

    public void setBorderColorEnd(int color) {
        borderColorEnd = color;
        invalidate();
    }

    public void setBorderThickness(int thickness) {
        borderThickness = thickness;
        invalidate();
    }

    public void setHighlightBorderColor(int color) {
        highlightBorderColor = color;
        invalidate();
    }

    public void setHighlightBorderColorEnd(int color) {
        highlightBorderColorEnd = color;
        invalidate();
    }

    public void setHighlightedBorderThickness(int thickness) {
        highlightedBorderThickness = thickness;
        invalidate();
    }

    public void setDistanceToBorder(int distance) {
        distanceToBorder = distance;
        invalidate();
    }

    public void setNumberOfArches(int number) {
        numberOfArches = Math.max(1, number);
        invalidate();
    }

    public void setTotalArchesDegreeArea(float degrees) {
        totalArchesDegreeArea = degrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int thickness = animating ? highlightedBorderThickness : borderThickness;
        float half = thickness / 2f + distanceToBorder;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(thickness);
        float step = totalArchesDegreeArea / numberOfArches;
        for (int i = 0; i < numberOfArches; i++) {
            boolean even = i % 2 == 0;
            ring.setColor(animating ? (even ? highlightBorderColor : highlightBorderColorEnd) : (even ? borderColor : borderColorEnd));
            canvas.drawArc(oval, turn + i * step, step * 0.8f, false, ring);
        }
        if (showBadge) {
            float radius = getWidth() / 10f;
            float cx = getWidth() - radius - badgeStrokeWidth;
            float cy = radius + badgeStrokeWidth;
            badge.setStyle(Paint.Style.FILL);
            badge.setColor(badgeColor);
            canvas.drawCircle(cx, cy, radius, badge);
            if (badgeStrokeWidth > 0) {
                badge.setStyle(Paint.Style.STROKE);
                badge.setStrokeWidth(badgeStrokeWidth);
                badge.setColor(badgeStrokeColor);
                canvas.drawCircle(cx, cy, radius, badge);
            }
        }
        if (animating) {
            turn = (turn + 4f) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
