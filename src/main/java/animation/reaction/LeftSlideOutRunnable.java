/*
 * Springs banner view 0 out to the left once PostAnimationListener posts this task, and hands the
 * spring's end to RemoveViewListener, which removes that view; any failure is logged, not thrown.
 */
package animation.reaction;

import android.view.View;

import app.story.TaskCallback;
import app.util.CrashReporter;

public final class LeftSlideOutRunnable implements Runnable {
    public final PostAnimationListener state;

    public LeftSlideOutRunnable(PostAnimationListener state) {
        this.state = state;
    }

    @Override
    public final void run() {
        PostAnimationListener state = this.state;
        MatchBannerRunnable holder = state.holder;

        try {
            TaskCallback callback = holder.payload;
            BroadcastEffects effects = (BroadcastEffects) callback.third;
            View v1 = ((View[]) callback.first)[0];
            // For startPoint.x 1080 and a measured width of 300: targetX = 540 - 240 = 300, and
            // endX = -300.
            int targetX = state.startPoint.x / 2 - Math.round(v1.getMeasuredWidth() * 0.8F);
            int endX = -((View[]) holder.payload.first)[0].getMeasuredWidth();
            RemoveViewListener ro = new RemoveViewListener(this);
            effects.getClass();
            BroadcastEffects.springTranslateX(v1, targetX, endX, 100.0F, null, ro);
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }

    }
}
