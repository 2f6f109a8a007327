/*
 * Watches a running dynamic animation and, on the first frame whose value falls below the anchor
 * view's x position, cancels the animation, shows a score on the owner's label and queues a
 * delayed follow-up. It then launches a "diamond.zip" overlay animation placed from the anchor and
 * the owner's views, and reports success through the owner's callback. The label's tag records
 * that this has already happened, so later frames stop early. Each step reports its own exception
 * and returns, so a failure stops every step after it.
 */
package app.broadcast.game;

import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.airbnb.lottie.LottieAnimationView;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.effect.DispatchRunnable;
import app.util.AppGlobals;
import app.util.AppUtils;

public final class ScoreUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final LottieAnimationView animationView;
    public final View anchor;
    public final CatRunAnimation owner;

    public ScoreUpdateListener(CatRunAnimation owner, View anchor, LottieAnimationView animationView) {
        this.owner = owner;
        this.anchor = anchor;
        this.animationView = animationView;
    }

    @Override
    public final void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        CatRunAnimation owner = this.owner;
        Point point;
        try {
            // The anchor's position serves twice: as the trigger threshold here and as the
            // horizontal centre of the overlay further down.
            point = AppUtils.getViewPoint(anchor);
            if (!(value < point.x)) {
                return;
            }
        } catch (Exception e) {
            AppGlobals.CrashReporter.instance.reportSafely(e, true);
            return;
        }

        TextView label = owner.label;
        try {
            // A non-null tag means an earlier frame already handled the crossing, so every later
            // frame returns here.
            if (label.getTag() != null) {
                return;
            }
        } catch (Exception e) {
            AppGlobals.CrashReporter.instance.reportSafely(e, true);
            return;
        }

        try {
            animation.cancel();
            // The shown score is the difference of the two owner fields: catWidth 12 and catHeight
            // 5 give "+7".
            label.setText("+" + String.valueOf(owner.catWidth - owner.catHeight));
            // The tag must be set before any later frame can run, so that the score and overlay
            // are produced only once.
            label.setTag("value-set");
            animationView.setSpeed(1.0F);
            // Posted with a new Handler, which needs a Looper on the calling thread; animation
            // callbacks run on such a thread.
            new Handler().postDelayed(new DispatchRunnable(this, animation, 19), 1500L);
        } catch (Exception e) {
            AppGlobals.CrashReporter.instance.reportSafely(e, true);
            return;
        }

        View layout = owner.layout;
        int y;
        try {
            y = AppUtils.getViewPoint(layout).y;
        } catch (Exception e) {
            AppGlobals.CrashReporter.instance.reportSafely(e, true);
            return;
        }

        View view = owner.personView;
        try {
            int minWidth = view.getMeasuredWidth() * 2;
            AnimationParams params = AnimationParams.createCentered();
            params.activity = owner.host.activity;
            params.container = owner.parentLayout;
            params.source = "diamond.zip";
            params.topMargin = layout.getMeasuredHeight();
            // Shifting left by half the person view's width centres the overlay on the anchor's x:
            // anchor x 300 and width 80 give a left margin of 260.
            params.leftMargin = point.x - view.getMeasuredWidth() / 2;
            params.delayMillis = 3000L;
            params.speed = 1.5F;
            params.centered = false;
            params.minWidth = minWidth;
            params.minHeight = y;
            AnimationLoader.INSTANCE.createView(params);
            // Success is reported only after the overlay view has been requested; any earlier
            // failure returns without calling back.
            owner.callback.onSuccesfull();
        } catch (Exception e) {
            AppGlobals.CrashReporter.instance.reportSafely(e, true);
        }
    }
}
