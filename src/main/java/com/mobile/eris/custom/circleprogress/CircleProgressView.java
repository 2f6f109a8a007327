/*
 * A round progress view. In normal mode it draws an arc from twelve o'clock covering value /
 * maxValue of the circle. In spinning mode it draws a 90-degree arc that moves 10 degrees each
 * frame. setValue jumps to a value and animateTo moves to it over time; both clamp to 0..maxValue
 * and end spinning. In PERCENT text mode the percentage is centred inside the ring.
 */
package com.mobile.eris.custom.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import progress.ProgressTextMode;

/**
 * A round progress view: an arc filled to value / maxValue, the percentage in its middle in
 * PERCENT text mode; spinning shows a turning arc while the amount is not known.
 */
public class CircleProgressView extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float value;
    private float maxValue = 100f;
    private ProgressTextMode textMode;
    private boolean showTextWhileSpinning;
    private boolean spinning;
    private float spinAngle;
    private android.animation.ValueAnimator animator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setValue(float value) {
        // The running animation is cancelled so that its next frame cannot overwrite the new
        // value.
        if (animator != null) {
            animator.cancel();
        }
        // The value is clamped to 0..maxValue: with a maximum of 100, 130 becomes 100 and -5
        // becomes 0.
        this.value = Math.max(0f, Math.min(value, maxValue));
        spinning = false;
        invalidate();
    }

    public void setValueAnimated(float value) {
        // This sets the value at once, with no animation.
        setValue(value);
    }

    /** Moves to the value over the duration (ms); the name its callers use. */
    public void i(long duration, float value) {
        animateTo(duration, value);
    }

    /** Starts spinning; the name its callers use. */
    public void k() {
        startSpinning();
    }

    public void animateTo(long duration, float value) {
        // The animation starts from the current value, even one partway through an earlier
        // animation, so the arc never jumps.
        final float from = this.value;
        // The target is clamped against maxValue as it is at the time of the call.
        final float to = Math.max(0f, Math.min(value, maxValue));
        spinning = false;
        if (animator != null) {
            animator.cancel();
        }
        animator = android.animation.ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            this.value = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public float getValue() {
        return value;
    }

    public float getMaxValue() {
        return maxValue;
    }

    /**
     * The current value is kept as it is; only the drawn share changes.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setTextMode(ProgressTextMode textMode) {
        this.textMode = textMode;
        invalidate();
    }

    public void setShowTextWhileSpinning(boolean show) {
        this.showTextWhileSpinning = show;
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public boolean isSpinning() {
        return spinning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc is inset by the stroke width so that the stroke is not cut off at the view's
        // edges.
        float inset = arcPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (spinning) {
            canvas.drawArc(bounds, spinAngle, 90f, false, arcPaint);
            spinAngle = (spinAngle + 10f) % 360f;
            // Each frame advances the arc 10 degrees and asks for another frame, so one full turn
            // takes 36 frames for as long as spinning stays true.
            postInvalidateOnAnimation();
        } else {
            // -90 degrees is twelve o'clock; value 25 of 100 sweeps 90 degrees, to three o'clock.
            // A maxValue of 0 draws nothing.
            canvas.drawArc(bounds, -90f, maxValue > 0 ? 360f * value / maxValue : 0f, false, arcPaint);
        }
        if (textMode == ProgressTextMode.PERCENT && (!spinning || showTextWhileSpinning)) {
            // The percentage is rounded: 33.4 of 100 shows as "33%".
            String text = Math.round(maxValue > 0 ? 100f * value / maxValue : 0f) + "%";
            // The ascent is negative and the descent positive, so subtracting half their sum moves
            // the baseline until the text is centred vertically.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }
}
