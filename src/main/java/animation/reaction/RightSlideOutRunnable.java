/*
 * Slides the right-hand match view back out past the right edge after SlideEndListener's 3 s
 * delay. It reads the host and the view from the MatchBannerRunnable payload. It then springs the
 * view from its resting x to one width beyond anchor.x and attaches a ViewRemovalListener. Each
 * step reports its own failure and stops.
 */
package animation.reaction;

import android.graphics.Point;
import android.view.View;

import app.story.TaskCallback;
import app.util.CrashReporter;

public final class RightSlideOutRunnable implements Runnable {
    public final SlideEndListener endListener;

    public RightSlideOutRunnable(SlideEndListener endListener) {
        this.endListener = endListener;
    }

    @Override
    public final void run() {
        SlideEndListener listener = this.endListener;
        MatchBannerRunnable runnable = listener.task;
        BroadcastEffects effects;
        View imageView;

        try {
            TaskCallback callbackData = runnable.payload;
            effects = (BroadcastEffects) callbackData.third;

            imageView = ((View[]) callbackData.first)[1];
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }

        Point targetPoint = listener.anchor;

        try {
            // anchor holds the screen size, so startX repeats the slide-in end. For 1080 px and a
            // 300 px view, startX is 540 - 60 = 480 and endX is 1380.
            int startX = targetPoint.x / 2 - Math.round(imageView.getMeasuredWidth() * 0.2f);
            int endX = targetPoint.x + ((View[]) runnable.payload.first)[1].getMeasuredWidth();

            ViewRemovalListener innerRunnable = new ViewRemovalListener(this);
            effects.springTranslateX(imageView, startX, endX, 100f, null, innerRunnable);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
