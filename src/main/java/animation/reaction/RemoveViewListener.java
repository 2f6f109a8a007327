/*
 * Closes the left slide-out chain: the MatchBannerRunnable is reached through task.state.holder,
 * and its container loses view 0 of payload.first via BroadcastEffects.removeViewAndNotify.
 */
package animation.reaction;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.story.TaskCallback;
import app.util.CrashReporter;

/**
 * Ends the slide-out started by LeftSlideOutRunnable. It removes banner view 0 even when the spring was
 * cancelled.
 */
public final class RemoveViewListener implements DynamicAnimation.OnAnimationEndListener {
    public final LeftSlideOutRunnable task;

    public RemoveViewListener(LeftSlideOutRunnable task) {
        this.task = task;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {

        try {
            MatchBannerRunnable holder = this.task.state.holder;
            TaskCallback callback = holder.payload;
            BroadcastEffects effects = (BroadcastEffects) callback.third;
            RelativeLayout layout = holder.container;
            View view = ((View[]) callback.first)[0];
            // getClass() only makes a null effects throw here, so the catch logs it and the
            // removal is skipped.
            effects.getClass();
            BroadcastEffects.removeViewAndNotify(layout, view, null);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }

    }
}
