/*
 * Runs when one move of an invitation item ends and calls InvitationManager.animateItemTo again
 * with the same container and view, which chains the item's moves; index carries the container
 * height last applied, and start, repeat and cancel do nothing.
 */
package app.broadcast.invite;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

public final class AnimationEndListener implements Animator.AnimatorListener {
    public final InvitationManager owner;
    public final ViewGroup group;
    public final View view;
    public final int index;

    public AnimationEndListener(InvitationManager owner, ViewGroup group, View view, int i) {
        this.owner = owner;
        this.group = group;
        this.view = view;
        this.index = i;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        InvitationManager.animateItemTo(this.owner, this.group, this.view, this.index);
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }
}
