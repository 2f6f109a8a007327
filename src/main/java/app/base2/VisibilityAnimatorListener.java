/*
 * Finishes the bottom-bar slides started by ScrollLoadListener. Mode 0, the slide in, only clears
 * BaseGridController.bottomBarShown. Any other mode, the slide out, also sets the bar GONE so that
 * the next upward scroll can bring it back.
 */
package app.base2;

import android.animation.Animator;
import android.view.View;

import app.util.CrashReporter;

public final class VisibilityAnimatorListener implements Animator.AnimatorListener {
    public final int mode;

    public VisibilityAnimatorListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        int mode = this.mode;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Cancelling a standard Animator also calls onAnimationEnd, so the flag is cleared after a
        // cancelled slide too.
        switch (this.mode) {
            case 0:
                BaseGridController.bottomBarShown = false;
                return;
            default:
                try {
                    BaseGridController.bottomBar.setVisibility(View.GONE);
                    BaseGridController.bottomBarShown = false;
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                    return;
                }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        int mode = this.mode;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        int mode = this.mode;
    }
}
