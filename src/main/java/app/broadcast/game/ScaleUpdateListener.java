/*
 * Applies each animated float value to both the X and Y scale of the target view held by a
 * ViewDismissRunnable, so the view grows and shrinks uniformly.
 */
package app.broadcast.game;

import android.animation.ValueAnimator;

import app.util.CrashReporter;

public final class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ViewDismissRunnable parent;

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Both modes do the same work; the mode only tells apart the listeners attached to the
        // shrink and grow animators.
        switch (mode) {
            case 0:
                try {
                    // The animator must produce Float values, as ValueAnimator.ofFloat does; any
                    // other type is caught and reported.
                    parent.target.setScaleX((Float) valueAnimator.getAnimatedValue());
                    parent.target.setScaleY((Float) valueAnimator.getAnimatedValue());
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                try {
                    parent.target.setScaleX((Float) valueAnimator.getAnimatedValue());
                    parent.target.setScaleY((Float) valueAnimator.getAnimatedValue());
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
    public final int mode;

    public ScaleUpdateListener(ViewDismissRunnable viewDismissRunnable, int i) {
        this.mode = i;
        this.parent = viewDismissRunnable;
    }

}
