/*
 * Ends a cat run: when the spring animation stops, it checks whether the running container has
 * been marked "end". If it has, it stops the Lottie clip and has the host remove the container
 * from its parent layout.
 */
package app.broadcast.game;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.util.CrashReporter;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;

public final class ReturnAnimationEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final CatRunAnimation owner;

    public final LottieAnimationView animationView;

    public ReturnAnimationEndListener(CatRunAnimation owner, LottieAnimationView animationView) {
        this.owner = owner;
        this.animationView = animationView;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocityy) {
        View layout = this.owner.layout;

        try {

            Object tag = layout.getTag(R.layout.broadcast_game_diamond);
            // Without the "end" tag the container stays on screen, whether or not the spring was
            // canceled.
            if ("end".equals(tag)) {

                if (this.animationView != null) {
                    this.animationView.cancelAnimation();
                }

                this.owner.host.removeGameView(this.owner.parentLayout, layout, null);

            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
