/*
 * Handles the end of an animation on a JBlockEffects view swap. Each end adds one to a counter
 * shared on the effects object, and the second end hides the placement drag layout, shows the
 * UiTask's view again and runs its optional callback. Start, repeat and cancel do nothing, and
 * both kind branches of the end handler do the same work.
 */
package app.broadcast.game;

import android.animation.Animator;
import android.view.View;

import app.effect.DispatchRunnable;
import app.util.CrashReporter;

public final class AnimationEndListener implements Animator.AnimatorListener {

    /**
     * Picks a switch branch in each callback, but every callback behaves the same for 0 and for
     * any other value.
     */
    public final int kind;
    /**
     * Its target must be a UiTask whose target is the JBlockEffects, whose view is a View and
     * whose extra is an AnimationEndCallback or null; any other type fails the cast and is
     * reported.
     */
    public final DispatchRunnable holder;

    public AnimationEndListener(DispatchRunnable runnable, int i) {
        this.kind = i;
        this.holder = runnable;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 0:
                DispatchRunnable runnable = holder;
                try {
                    final JBlockEffects jBlockEffects = (JBlockEffects) ((UiTask) runnable.target).target;
                    // Both halves of the animation must finish before the view is swapped back
                    if (++jBlockEffects.pendingDx == 2) {
                        // Example: with pendingDx at 0 before two animations start, the first end
                        // makes it 1 and skips this block, and the second makes it 2 and swaps the
                        // views; a third end would reach 3 and do nothing.
                        jBlockEffects.placementDragLayout.setVisibility(View.GONE);
                        ((View) ((UiTask) runnable.target).view).setVisibility(View.VISIBLE);
                        final AnimationEndCallback animationEndCallback = (AnimationEndCallback) ((UiTask) runnable.target).extra;
                        if (animationEndCallback != null) {
                            animationEndCallback.onAnimationEnd();
                        }
                    }
                    return;
                } catch (Exception e) {
                    // A failed cast or view call is reported here instead of being thrown out of
                    // the animator callback.
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            default:
                DispatchRunnable otherRunnable = holder;
                try {
                    final JBlockEffects jBlockEffects = (JBlockEffects) ((UiTask) otherRunnable.target).target;
                    if (++jBlockEffects.pendingDx == 2) {
                        jBlockEffects.placementDragLayout.setVisibility(View.GONE);
                        ((View) ((UiTask) otherRunnable.target).view).setVisibility(View.VISIBLE);
                        final AnimationEndCallback animationEndCallback = (AnimationEndCallback) ((UiTask) otherRunnable.target).extra;
                        if (animationEndCallback != null) {
                            animationEndCallback.onAnimationEnd();
                        }
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }
}
