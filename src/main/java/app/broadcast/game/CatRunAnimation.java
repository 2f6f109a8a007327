/*
 * Runs a looping running animation across the game area: run() places the container at an offset
 * start, loads a Lottie clip into it and drives its horizontal position with a slow spring. Each
 * frame goes to a ScoreUpdateListener built with this instance, the person image view and the
 * clip. The spring's end goes to a ReturnAnimationEndListener, which may remove the container. The
 * constructor sets every field once, and run() and those two listeners read them through the owner
 * reference.
 */
package app.broadcast.game;

import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;

public final class CatRunAnimation implements Runnable {
    public final BroadcastGameAnimator host;

    public final RelativeLayout layout;

    public final Point endPoint;

    public final int catHeight;
    public final int catWidth;

    public final View personView;

    public final MultiCallbackListener callback;

    public final RelativeLayout parentLayout;

    public final TextView label;

    public final Point startPoint;

    /**
     * Horizontal shift added to startPoint.x for the initial X; doubled and negated, it also gives
     * the spring's final translation.
     */
    public final int offsetX;

    public CatRunAnimation(BroadcastGameAnimator host, RelativeLayout layout, Point startPoint,
            int offsetX, Point endPoint, View personView,
            TextView label, int catWidth, int catHeight,
            RelativeLayout parentLayout, MultiCallbackListener callback) {
        this.host = host;
        this.layout = layout;

        this.startPoint = startPoint;
        this.offsetX = offsetX;
        this.endPoint = endPoint;

        this.personView = personView;

        this.catWidth = catWidth;
        this.catHeight = catHeight;

        this.label = label;

        this.callback = callback;
        this.parentLayout = parentLayout;
    }

    @Override
    public void run() {
        try {
            AppUtils.triggerEvent(134);

            final View view = this.layout;

            float startX = this.startPoint.x + this.offsetX;

            view.setX(startX);
            // The container starts 30 dp above endPoint.y; for example, startPoint.x 100 and
            // offsetX 50 put its X at 150.
            view.setY(this.endPoint.y - AppUtils.dpToPx(this.host.activity, 30));
            view.setVisibility(View.VISIBLE);

            AnimationParams animationParams = AnimationParams.createCentered();
            animationParams.activity = this.host.activity;
            animationParams.container = this.layout;
            animationParams.source = "catrunning.zip";
            animationParams.speed = 2F;
            // A repeat count of 100 keeps the clip looping for the spring run; the end listener
            // may cancel it when it removes the view.
            animationParams.repeatCount = 100;

            LottieAnimationView lottieAnimationView = AnimationLoader.INSTANCE.createView(animationParams);

            View personImageParent = this.personView.findViewById(R.id.broadcast_game_person_img_parent);

            view.setTag(99883322, "game");

            float startX2 = (float) this.startPoint.x;
            int baseOffset = this.offsetX;
            // The final translationX is -2 × offsetX, so offsetX 50 sends the spring from
            // translationX 100 (startPoint.x) toward -100.
            float offsetX = (float) (baseOffset * -2);

            final SpringAnimation springAnimation = new SpringAnimation(view,
                            DynamicAnimation.TRANSLATION_X, offsetX);

            springAnimation.setStartValue(startX2);
            // A stiffness of 0.5 is far below the library's stiffness presets, so the spring
            // settles slowly and the run lasts a long time.
            springAnimation.getSpring()
                    .setStiffness(0.5F);

            DynamicAnimation.OnAnimationUpdateListener onAnimationUpdateListener =
                    new ScoreUpdateListener(this, personImageParent, lottieAnimationView);

            springAnimation.addUpdateListener(onAnimationUpdateListener);

            DynamicAnimation.OnAnimationEndListener onAnimationEndListener =
                    new ReturnAnimationEndListener(this, lottieAnimationView);

            // Listener registration and start have their own catch, so a failure here is reported
            // separately from failures in the setup above.
            try {
                springAnimation.addEndListener(onAnimationEndListener);
                springAnimation.start();
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
