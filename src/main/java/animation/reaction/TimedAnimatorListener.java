/*
 * Ties one flying-object animation to its FaceFlyAnimator. Start records the wall-clock time in
 * lastPulseTime, and end calls landFlyingObject with the item state, the view state and the
 * callback.
 */
package animation.reaction;

import android.animation.Animator;

import app.payout.NoOpCallback;

public final class TimedAnimatorListener implements Animator.AnimatorListener {
    public final FaceFlyAnimator owner;
    public final ReactionItemState state;
    public final ReactionViewState view;
    public final NoOpCallback callback;
    public TimedAnimatorListener(FaceFlyAnimator faceFlyAnimator, ReactionItemState reactionItemState, ReactionViewState reactionViewState, NoOpCallback noOpCallback) {
        this.owner = faceFlyAnimator;
        this.state = reactionItemState;
        this.view = reactionViewState;
        this.callback = noOpCallback;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Android calls onAnimationEnd after a cancel as well, so a cancelled flight is also
        // landed.
        this.owner.landFlyingObject(this.state, this.view, this.callback);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Wall-clock milliseconds, so the value changes if the device clock is changed.
        this.owner.lastPulseTime = System.currentTimeMillis();
    }
}
