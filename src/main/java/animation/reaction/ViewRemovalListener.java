/*
 * Removes view 1 of the banner's payload.first from the banner container when the right slide-out
 * spring ends, reaching the MatchBannerRunnable through the RightSlideOutRunnable's
 * endListener.task.
 */
package animation.reaction;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.story.TaskCallback;

public final class ViewRemovalListener implements DynamicAnimation.OnAnimationEndListener {
    public final RightSlideOutRunnable holder;

    public ViewRemovalListener(RightSlideOutRunnable holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        // No catch here: a cast or null failure propagates out of onAnimationEnd instead of being
        // logged.
        MatchBannerRunnable banner = this.holder.endListener.task;
        TaskCallback callback = banner.payload;
        RelativeLayout layout = banner.container;
        View view = ((View[]) callback.first)[1];
        ((BroadcastEffects) callback.third).getClass();
        BroadcastEffects.removeViewAndNotify(layout, view, null);
    }
}
