/*
 * When its async work succeeds, adds two image views to a container, animates both to the given X
 * and Y values, and posts a follow-up UI task carrying this callback. Failure does nothing.
 */
package app.broadcast;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.mobile.eris.custom.AnimatorBuilder;

import app.base2.AsyncCallback;
import app.call.UiTaskRunnable;
import app.util.CrashReporter;

public final class ViewAnimationCallback implements AsyncCallback {

    public final BroadcastBattleView owner;

    public final int width;
    public final int height;
    public final int offset;
    public final int delay;

    public final ImageView second;
    public final ImageView first;
    public final ViewGroup container;

    public final int firstStartX;
    public final int firstStartY;
    public final int secondStartX;
    public final int secondStartY;




    public ViewAnimationCallback(BroadcastBattleView owner, ViewGroup mainContainer, ImageView first, ImageView second, int firstStartX, int firstStartY, int secondStartX, int secondStartY, int width, int height, int offset, int delay) {
        this.owner = owner;
        this.container = mainContainer;
        this.first = first;
        this.second = second;
        this.firstStartX = firstStartX;
        this.firstStartY = firstStartY;
        this.secondStartX = secondStartX;
        this.secondStartY = secondStartY;
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.delay = delay;
    }

    @Override
    public void onSuccesfull(Object... params) {
        try {
            // addView throws if either view already has a parent; the exception is reported and no
            // animation starts.
            container.addView(first);
            container.addView(second);

            // Both animators use the same 350 ms accelerating curve and start together, each
            // setting View.X and View.Y to its own pair of values.
            AnimatorBuilder firstAnimator = new AnimatorBuilder(first);
            firstAnimator.interpolator = new AccelerateInterpolator();
            firstAnimator.addPropertyValue(View.X, firstStartX);
            firstAnimator.addPropertyValue(View.Y, firstStartY);
            firstAnimator.setDuration(350);
            firstAnimator.start();

            AnimatorBuilder secondAnimator = new AnimatorBuilder(second);
            secondAnimator.interpolator = new AccelerateInterpolator();
            secondAnimator.addPropertyValue(View.X, secondStartX);
            secondAnimator.addPropertyValue(View.Y, secondStartY);
            secondAnimator.setDuration(350);
            secondAnimator.start();

            // The follow-up runs on the activity's main handler 1680 ms after the animations
            // start, well after both 350 ms animations have finished.
            owner.activity.getMainHandler().postDelayed(new UiTaskRunnable(this, 28), 1680);

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onFailed(Object... params) {

    }
}
