/*
 * Runs when the diamond container's spring ends. Only if the container's
 * broadcast_wordgame_diamond tag is "end" does it stop the running-cat Lottie view and pass
 * parentLayout and the container to BroadcastEffects.removeViewAndNotify. Any other tag value
 * leaves everything in place, and exceptions are reported.
 */
package animation.reaction;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;

import app.util.CrashReporter;

public final class LottieEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final DiamondFlyTask owner;
    public final LottieAnimationView lottieView;

    public LottieEndListener(DiamondFlyTask owner, LottieAnimationView lottieView) {
        this.owner = owner;
        this.lottieView = lottieView;
    }

    @Override
    public final void onAnimationEnd(final DynamicAnimation dynamicAnimation, final boolean b, final float n, final float n2) {
        final View layout = this.owner.layout;
        try {
            if ("end".equals(layout.getTag(R.layout.broadcast_wordgame_diamond))) {
                final LottieAnimationView lottieView = this.lottieView;
                // The Lottie view may be null, so it is checked before cancelling.
                if (lottieView != null) {
                    lottieView.cancelAnimation();
                }
                BroadcastEffects.removeViewAndNotify(this.owner.parentLayout, layout, null);
            }
        }
        catch (Exception ex2) {
            CrashReporter.instance.reportSafely(ex2, true);
        }
    }
}
