/*
 * Keeps one AnimatorSet over count ShapeView children. Each circle gets three infinitely repeating
 * animators (scale X, scale Y and alpha) with staggered start delays, so the rings are spread
 * evenly over one period. The count, duration and interpolator setters rebuild everything through
 * refresh, while setColor only changes the paint and invalidates the existing circles. onMeasure
 * records the centre and radius from the padded size. start, stop, restart and refresh are
 * synchronized on the view.
 */
package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A ripple around a speaker or a touch: count circles (ShapeViews) grow from the centre and fade,
 * one after another, over duration ms, again and again until stopped.
 */
public final class CirclePulsator extends RelativeLayout {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float centerX;
    public float centerY;
    public float radius;
    public long repeatDelay;
    /**
     * With the defaults of 4 circles over 7000 ms, a new ring begins every 1750 ms.
     */
    private int count = 4;
    private int duration = 7000;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean preserveOnDetachment;
    private AnimatorSet animatorSet;
    private final ArrayList<ShapeView> circles = new ArrayList<>();

    public CirclePulsator(Context context) {
        this(context, null, 0);
    }

    public CirclePulsator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePulsator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public final void setColor(int color) {
        paint.setColor(color);
        invalidateCircles();
    }

    public final void setCount(int count) {
        this.count = count;
        refresh();
    }

    public final void setDuration(int duration) {
        this.duration = duration;
        refresh();
    }

    /** 0 linear, 1 accelerate, 2 decelerate, any other accelerate-decelerate. */
    public final void setInterpolator(int type) {
        this.interpolator = type == 0 ? new LinearInterpolator() : type == 1 ? new AccelerateInterpolator()
                : type == 2 ? new DecelerateInterpolator() : new AccelerateDecelerateInterpolator();
        refresh();
    }

    public final void setPreserveOnDetachment(boolean preserve) {
        this.preserveOnDetachment = preserve;
    }

    public final synchronized boolean isRunning() {
        return animatorSet != null && animatorSet.isRunning();
    }

    public final synchronized void start() {
        // The set is built lazily, so a view that is never started creates no children.
        if (animatorSet == null) {
            build();
        }
        // Starting only when the set is not running leaves a running ripple undisturbed.
        if (!animatorSet.isRunning()) {
            animatorSet.start();
        }
    }

    public final synchronized void stop() {
        if (animatorSet != null) {
            // The set and its circles are kept after ending, so a later start can run them again.
            animatorSet.end();
        }
    }

    public final void stopAnimation() {
        stop();
    }

    public final synchronized void restart() {
        stop();
        start();
    }

    /** Rebuilds the circles with the current settings, keeping it running if it ran. */
    public final synchronized void refresh() {
        // The running state must be read before clear, because clear ends the set.
        boolean running = isRunning();
        clear();
        build();
        if (running) {
            animatorSet.start();
        }
    }

    private void build() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ArrayList<Animator> animators = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ShapeView circle = new ShapeView(this, 0, getContext());
            circle.setScaleX(0f);
            circle.setScaleY(0f);
            circle.setAlpha(1f);
            // Adding at index i puts the circles first among the children, below any views already
            // present.
            addView(circle, i, params);
            circles.add(circle);
            // i is widened to long before the multiply, so i * duration cannot overflow int. With
            // count 4 and duration 7000, the delays are 0, 1750, 3500 and 5250 ms. A count of 0
            // skips the loop, so no division by zero happens.
            long delay = (long) i * duration / count;
            animators.add(pulse(ObjectAnimator.ofFloat(circle, "ScaleX", 0f, 1f), delay));
            animators.add(pulse(ObjectAnimator.ofFloat(circle, "ScaleY", 0f, 1f), delay));
            // Alpha falls from 1 to 0 while the scale grows, so each ring fades out as it reaches
            // full size.
            animators.add(pulse(ObjectAnimator.ofFloat(circle, "Alpha", 1f, 0f), delay));
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setInterpolator(interpolator);
        // The set's duration overrides each child animator's duration, so every pulse lasts the
        // full period.
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorDispatcher(this, 1));
    }

    private ObjectAnimator pulse(ObjectAnimator animator, long delay) {
        // RESTART makes each circle jump back to scale 0 and full alpha every period. The start
        // delay applies only to the first run, which keeps the stagger.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setStartDelay(delay);
        return animator;
    }

    private void clear() {
        // The set is ended before its circles are removed, and nulling it afterwards forces the
        // next start or refresh to build again.
        stop();
        for (ShapeView circle : circles) {
            removeView(circle);
        }
        circles.clear();
        animatorSet = null;
    }

    private void invalidateCircles() {
        for (ShapeView circle : circles) {
            circle.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        // The centre is half the padded width and height, measured from the padded area and not
        // offset by the left or top padding. For example, a 200×100 view with no padding gives a
        // centre of (100, 50) and a radius of 50.
        centerX = width * 0.5f;
        centerY = height * 0.5f;
        radius = Math.min(width, height) * 0.5f;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unless asked to preserve, detaching cancels the set. The set stays non-null, so start
        // can run it again after reattaching.
        if (!preserveOnDetachment && animatorSet != null) {
            animatorSet.cancel();
        }
        super.onDetachedFromWindow();
    }
}
