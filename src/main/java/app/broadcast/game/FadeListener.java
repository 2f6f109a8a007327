/*
 * Counts finished fade animations on the JBlockEffects held by a UiTask and swaps views once two
 * have ended. The counter lives on that target rather than in this listener, so the swap waits for
 * the second end event counted there.
 */
package app.broadcast.game;

import android.animation.Animator;
import android.view.View;

import app.util.CrashReporter;

public final class FadeListener implements Animator.AnimatorListener {
    
    public final UiTask owner;
    /**
     * Stored from the constructor's type argument; the end handler takes the same steps for every
     * value.
     */
    public final int index;

    public FadeListener(final UiTask owner, final int type) {
        this.index = type;
        this.owner = owner;
    }

    private void onFadeSkip(final Animator animator) {
    }

    private void onFadeHold(final Animator animator) {
    }

    private void onFadeMark(final Animator animator) {
    }
    
    private void onFadeLoop(final Animator animator) {}

    private void onFadeStop(final Animator animator) {
    }

    private void onFadeStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.index) {
            case 0:
                try {
                    final JBlockEffects mView = (JBlockEffects) owner.target;
                    // pendingDx counts ended fades; on exactly the second one the drag layout is
                    // hidden and the owner's view is shown, and later ends past 2 change nothing.
                    if (++mView.pendingDx == 2) {
                        mView.placementDragLayout.setVisibility(View.GONE);
                        ((View) owner.view).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // A target that is not a JBlockEffects, or a null view, ends up here and is
                    // reported instead of escaping the animator callback.
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                try {
                    final JBlockEffects mView = (JBlockEffects) owner.target;
                    if (++mView.pendingDx == 2) {
                        mView.placementDragLayout.setVisibility(View.GONE);
                        ((View) owner.view).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
    
    @Override
    public final void onAnimationCancel(Animator animator) {
        // Cancel, repeat and start do nothing for any index.
        switch (this.index) {
            default:
                break;
        }
    }
    
    @Override
    public final void onAnimationRepeat(Animator animator) {
        switch (this.index) {
            default:
                break;
        }
    }
    
    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.index) {
            default:
                break;
        }
    }

}
