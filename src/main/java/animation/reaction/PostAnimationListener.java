/*
 * Waits 3000 ms on the main handler of the BroadcastEffects in holder.payload.third after a spring
 * ends, then runs LeftSlideOutRunnable; it posts even when the spring was cancelled, and keeps
 * startPoint for that runnable's target.
 */
package animation.reaction;

import android.graphics.Point;

import androidx.dynamicanimation.animation.DynamicAnimation;

public final class PostAnimationListener implements DynamicAnimation.OnAnimationEndListener {
    public final MatchBannerRunnable holder;
    public final Point startPoint;

    public PostAnimationListener(MatchBannerRunnable holder, Point startPoint) {
        this.holder = holder;
        this.startPoint = startPoint;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        ((BroadcastEffects) holder.payload.third).getMainHandler().postDelayed(new LeftSlideOutRunnable(this), 3000L);
    }
}
