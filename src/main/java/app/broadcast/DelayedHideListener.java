/*
 * Acts only when an animation on a BroadcastGameOverlay label ends. It then posts a UiTaskRunnable
 * with code 23 to the activity's main handler, to run two seconds later. Start, repeat and cancel
 * do nothing.
 */
package app.broadcast;

import android.animation.Animator;
import android.widget.TextView;

import app.call.UiTaskRunnable;
import app.util.CrashReporter;

public final class DelayedHideListener implements Animator.AnimatorListener {
    public final BroadcastGameOverlay fragment;
    public final TextView label;

    public DelayedHideListener(BroadcastGameOverlay fragment, TextView label) {
        this.fragment = fragment;
        this.label = label;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        try {
            // postDelayed takes milliseconds, so 2000L is a two-second delay.
            fragment.activity.getMainHandler().postDelayed(new UiTaskRunnable(this, 23), 2000L);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

}
