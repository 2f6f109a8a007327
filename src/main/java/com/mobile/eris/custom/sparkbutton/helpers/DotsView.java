package com.mobile.eris.custom.sparkbutton.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dots of a spark burst: with progress (0-1) eight dots fly out from the middle, alternating
 * the primary and secondary colours (lighter on the way out), and shrink away at the end.
 */
public class DotsView extends View {

    public int primaryColor;
    public int primaryColorLight;
    public int secondaryColor;
    public int secondaryColorLight;
    private int maxDotSize = 4;
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxDotSize(int size) {
        this.maxDotSize = size;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = progress * Math.min(getWidth(), getHeight()) / 2f;
        float size = maxDotSize * (1f - progress);
        for (int i = 0; i < 8; i++) {
            boolean primary = i % 2 == 0;
            paint.setColor(progress < 0.5f ? (primary ? primaryColor : secondaryColor) : (primary ? primaryColorLight : secondaryColorLight));
            double angle = Math.toRadians(i * 45);
            canvas.drawCircle(getWidth() / 2f + (float) (radius * Math.cos(angle)), getHeight() / 2f + (float) (radius * Math.sin(angle)), size, paint);
        }
    }
}
