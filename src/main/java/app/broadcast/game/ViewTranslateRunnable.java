/*
 * Moves a view to a target offset by animating its translationX and translationY together, with
 * the same duration and an optional decelerating interpolator. The view is made visible first,
 * then both animators start and share one AnimationStepListener. The two modes differ only in the
 * number passed to that listener.
 */
package app.broadcast.game;

import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import app.broadcast.AnimationStepListener;
import app.util.CrashReporter;

public final class ViewTranslateRunnable implements Runnable {
    public final DecelerateInterpolator interpolator;
    public final Object tag;
    public final View view;
    /**
     * The target is a translation offset in pixels from the view's laid-out position, not an
     * absolute screen point.
     */
    public final Point targetPoint;
    /**
     * The duration is in milliseconds and is applied to both animators.
     */
    public final int duration;

    @Override
    public void run() {
        // view and bubble are the same view, so both animators act on one object.
        final View view = this.view, bubble = this.view;
        final Point targetPoint = this.targetPoint;
        final int duration = this.duration;
        final DecelerateInterpolator interpolator = this.interpolator;
        ObjectAnimator translateX;
        ObjectAnimator translateY;
        switch (this.mode) {
            case 0:
                try {
                    view.setVisibility(View.VISIBLE);
                    translateX = ObjectAnimator.ofFloat(bubble, "translationX", targetPoint.x);
                    translateY = ObjectAnimator.ofFloat(view, "translationY", targetPoint.y);
                    // A null interpolator leaves ObjectAnimator's default accelerate-decelerate
                    // curve in place.
                    if (interpolator != null) {
                        translateX.setInterpolator(interpolator);
                        translateY.setInterpolator(interpolator);
                    }
                    translateX.setDuration(duration);
                    translateY.setDuration(duration);
                    // One listener instance is attached to both animators, so it gets two end
                    // events on each run.
                    AnimationStepListener adapter = new AnimationStepListener(this, 3);
                    translateX.addListener(adapter);
                    translateY.addListener(adapter);

                    // Both animators start in the same call, so the X and Y motions run in
                    // parallel and reach (targetPoint.x, targetPoint.y) together after duration
                    // milliseconds.
                    translateX.start();
                    translateY.start();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                try {
                    view.setVisibility(View.VISIBLE);
                    translateX = ObjectAnimator.ofFloat(bubble, "translationX", targetPoint.x);
                    translateY = ObjectAnimator.ofFloat(view, "translationY", targetPoint.y);
                    if (interpolator != null) {
                        translateX.setInterpolator(interpolator);
                        translateY.setInterpolator(interpolator);
                    }
                    translateX.setDuration(duration);
                    translateY.setDuration(duration);
                    AnimationStepListener adapter = new AnimationStepListener(this, 4);
                    translateX.addListener(adapter);
                    translateY.addListener(adapter);

                    translateX.start();
                    translateY.start();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
    public final int mode;

    /**
     * i is the duration, i2 the mode and obj the stored tag.
     */
    public ViewTranslateRunnable(Object broadcastWordGame, View view, Point point, DecelerateInterpolator decelerateInterpolator, int i, Object obj, int i2) {
        this.mode = i2;
        this.view = view;
        this.targetPoint = point;
        this.interpolator = decelerateInterpolator;
        this.duration = i;
        this.tag = obj;
    }

}
