package com.mobile.eris.custom.sparkbutton.helpers;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The growing circle of a spark burst: progress (0-1) grows it from nothing to the view's size,
 * its colour going from startColor to endColor.
 */
public class CircleView extends View {

    public int startColor;
    public int endColor;
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor((Integer) new ArgbEvaluator().evaluate(progress, startColor, endColor));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, progress * Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
