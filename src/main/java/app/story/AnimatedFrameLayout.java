/*
 * Plays a story segment as a horizontal grow from zero to full width. fadeIn hides hiddenView,
 * builds a PausableScaleAnimation lasting duration milliseconds and starts it on animatedView,
 * with an AnimationCallback of kind 0 as listener. That callback shows the view and updates the
 * progress owner when the animation starts, and calls listener.nextStory() when it ends. pause
 * freezes the running animation through the lock it shares with the animation. animatedView,
 * hiddenView and duration are public and have to be set before fadeIn; a null view throws, and the
 * exception is reported.
 */
package app.story;

import app.ui.ActionDispatcher;

import app.util.CrashReporter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public final class AnimatedFrameLayout extends FrameLayout {
    public PausableScaleAnimation animation;
    public View animatedView;
    public long duration;
    public View hiddenView;
    public boolean animating = false;
    public ActionDispatcher listener = null;

    /**
     * Does nothing when no animation exists or it is already paused. Resetting elapsedOffset to 0
     * makes the next frame capture the current progress.
     */
    public final void pause() {
        PausableScaleAnimation pausableScaleAnimation = this.animation;
        if (pausableScaleAnimation != null) {
            synchronized (pausableScaleAnimation.lock) {
                if (!pausableScaleAnimation.paused) {
                    pausableScaleAnimation.paused = true;
                    pausableScaleAnimation.elapsedOffset = 0L;
                }
            }
        }
    }

    public final void fadeIn() {
        try {
            this.hiddenView.setVisibility(View.GONE);
            // Scales X from 0 to 1 and keeps Y at 1, with the X pivot at absolute 0 and the Y
            // pivot relative to self, so the view widens from its left edge.
            PausableScaleAnimation pausableScaleAnimation = new PausableScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 0, 0.0f, 1, 0.0f);
            this.animation = pausableScaleAnimation;
            pausableScaleAnimation.elapsedOffset = 0L;
            pausableScaleAnimation.paused = false;
            // The lock has to exist before startAnimation, because every getTransformation call
            // synchronizes on it.
            pausableScaleAnimation.lock = new Object();
            this.animation.setDuration(this.duration);
            this.animation.setInterpolator(new LinearInterpolator());
            // With animating false, the kind-0 start callback does not pause the new animation
            // right away.
            this.animating = false;
            this.animation.setAnimationListener(new AnimationCallback(this, 0));
            // fillAfter keeps the view at full width after the animation ends, instead of snapping
            // back to zero width.
            this.animation.setFillAfter(true);
            this.animatedView.startAnimation(this.animation);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    public AnimatedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
