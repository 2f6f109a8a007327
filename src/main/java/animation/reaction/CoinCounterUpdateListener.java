/*
 * Watches each frame of the spring animation that DiamondFlyTask starts. The first time the
 * animated x value drops below the anchor view's center x, it turns that frame into a reward
 * reveal. It cancels the spring, writes the gain into the owner's counter text, speeds up the
 * Lottie view, posts a delayed dispatch, and loads a diamond Lottie animation sized from the
 * avatar. The counter view's tag guards against repeats, so later frames return early. Each stage
 * catches its own exception, reports it, and stops the method there.
 */
package animation.reaction;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.effect.DispatchRunnable;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.airbnb.lottie.LottieAnimationView;

public final class CoinCounterUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final DiamondFlyTask owner;
    public final View anchorView;
    public final LottieAnimationView lottieView;

    public CoinCounterUpdateListener(DiamondFlyTask owner, View anchorView, LottieAnimationView lottieView) {
        this.owner = owner;
        this.anchorView = anchorView;
        this.lottieView = lottieView;
    }

    @Override
    public final void onAnimationUpdate(final DynamicAnimation dynamicAnimation, final float n, final float n2) {
        final BroadcastEffects host = this.owner.host;
        Point viewCenter;
        try {
            viewCenter = AppUtils.getViewCenter(this.anchorView);
            // act only once the animated view has moved past the anchor's center
            if (!(n < viewCenter.x)) {
                return;
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
            return;
        }
        final TextView counterView = this.owner.counterView;
        try {
            // A non-null tag marks that an earlier frame already did the reveal, which keeps the
            // spring's remaining frames from repeating it.
            if (counterView.getTag() != null) {
                return;
            }

            // Cancelling ends the spring, which also lets the owner's LottieEndListener run. That
            // listener removes views only when the layout's tag reads "end", and DiamondFlyTask
            // tags it "wordgame". The rest of this method still runs for this frame.
            dynamicAnimation.cancel();
            // The gain is oldValue minus newValue. RewardCallback passes its flags field as
            // oldValue and its amount as newValue, so 50 and 20 show "+30".
            counterView.setText("+" + String.valueOf(owner.oldValue - owner.newValue));

            // The tag is set before the delayed post, so a frame that arrives in the meantime hits
            // the guard above.
            counterView.setTag("value-set");
            lottieView.setSpeed(1.0f);
            host.getMainHandler().postDelayed(new DispatchRunnable(this, dynamicAnimation, 10), 1500L);
        } catch (Exception ex2) {
            CrashReporter.instance.reportSafely(ex2, true);
            return;
        }
        final View layout = this.owner.layout;

        int y;
        try {
            // The layout's center y becomes the diamond's minimum height below. A failure here
            // stops the method before the diamond is loaded.
            y = AppUtils.getViewCenter(layout).y;
        } catch (Exception ex3) {
            CrashReporter.instance.reportSafely(ex3, true);
            return;
        }
        final View avatarView = this.owner.avatarView;
        try {
            // The diamond is twice the avatar's width, and its left edge puts it centered on the
            // anchor. For example, an 80 px avatar and an anchor center x of 500 give a width of
            // 160 and a left margin of 420.
            final int n3 = avatarView.getMeasuredWidth() * 2;
            final AnimationParams center = AnimationParams.createCentered();
            center.activity = host.activity;
            center.container = owner.parentLayout;
            center.source = "diamond.zip";
            // A layout measured 200 px tall gives the diamond a 50 px top margin.
            center.topMargin = layout.getMeasuredHeight() / 4;
            center.leftMargin = viewCenter.x - n3 / 2;
            center.delayMillis = 3000L;
            center.speed = 1.5f;
            center.centered = false;
            center.minWidth = n3;
            center.minHeight = y;
            AnimationLoader.INSTANCE.createView(center);
        } catch (Exception ex4) {
            CrashReporter.instance.reportSafely(ex4, true);
        }
    }
}
