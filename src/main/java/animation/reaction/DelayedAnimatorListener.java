/*
 * Waits for an animation to finish, then schedules a ViewTask on the host's main handler six
 * seconds later. The label, repeat flag, GIF view, target point and layout are held on this
 * instance, which is passed to that ViewTask.
 */
package animation.reaction;

import android.animation.Animator;
import android.graphics.Point;
import android.widget.RelativeLayout;

import pl.droidsonroids.gif.GifImageView;

public final class DelayedAnimatorListener implements Animator.AnimatorListener {

    public final BroadcastEffects host;
    public final String label;
    public final boolean repeatable;
    public final GifImageView gifView;
    public final Point target;
    public final RelativeLayout layout;
    public DelayedAnimatorListener(BroadcastEffects host, String label, boolean repeatable, GifImageView gifView, Point target, RelativeLayout layout) {
        this.host = host;
        this.label = label;
        this.repeatable = repeatable;
        this.gifView=gifView;
        this.target=target;
        this.layout=layout;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The 6000 ms are counted from the end callback. Android also calls onAnimationEnd after a
        // cancel, so a cancelled animation schedules the task too.
        this.host.getMainHandler().postDelayed(new ViewTask(this,15), 6000L);
    }
}
