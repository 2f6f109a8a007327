/*
 * Ends the right view's slide-in by posting a RightSlideOutRunnable on the host's main handler
 * 3000 ms later. anchor carries the screen size for that step.
 */
package animation.reaction;

import android.graphics.Point;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class SlideEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final MatchBannerRunnable task;
    public final Point anchor;

    public SlideEndListener(MatchBannerRunnable task, Point anchor) {
        this.task = task;
        this.anchor = anchor;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean z, float f, float f2) {
        ((BroadcastEffects) this.task.payload.third).getMainHandler().postDelayed(new RightSlideOutRunnable(this), 3000L);
    }
}
