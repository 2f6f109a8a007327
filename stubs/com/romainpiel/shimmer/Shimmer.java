// Stand-in for the Shimmer library's animator (not served): sweeps a light band over a ShimmerTextView, again and
// again, until cancelled.
package com.romainpiel.shimmer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class Shimmer {
    /** The band moves from left to right. */
    public static final int ANIMATION_DIRECTION_LTR = 0;
    /** The band moves from right to left. */
    public static final int ANIMATION_DIRECTION_RTL = 1;

    private int direction = ANIMATION_DIRECTION_LTR;
    private long duration = 1000L;
    private ObjectAnimator animator;
    private ShimmerTextView view;

    public Shimmer setDirection(int direction) {
        this.direction = direction;
        return this;
    }

    public Shimmer setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void start(final ShimmerTextView target) {
        cancel();
        view = target;
        target.post(new Runnable() {
            @Override
            public void run() {
                if (view != target) {
                    return;
                }
                float from = direction == ANIMATION_DIRECTION_RTL ? 2 * target.getWidth() : 0;
                float to = direction == ANIMATION_DIRECTION_RTL ? 0 : 2 * target.getWidth();
                target.setShimmering(true);
                animator = ObjectAnimator.ofFloat(target, "gradientX", from, to);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(duration);
                animator.start();
            }
        });
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (view != null) {
            view.setShimmering(false);
            view = null;
        }
    }
}
