/*
 * Plays a match celebration inside a container, using data packed in a TaskCallback. In that
 * payload, first holds two views, second the screen size, and third the BroadcastEffects host. It
 * loads a sparkle Lottie animation near the top, moves both views to 20% of the screen height, and
 * tilts them. It springs them in from opposite edges toward the middle, then adds a centered bold
 * title that starts invisible and is handed to a posted DispatchRunnable. The right view's end
 * listener later chains the slide-out. A failure in the animation block is reported, and the title
 * is still added.
 */
package animation.reaction;

import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.effect.DispatchRunnable;
import app.story.TaskCallback;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class MatchBannerRunnable implements Runnable {
    public final TaskCallback payload;
    public final RelativeLayout container;

    public MatchBannerRunnable(TaskCallback payload, RelativeLayout container) {
        this.payload = payload;
        this.container = container;
    }

    @Override
    public final void run() {
        TaskCallback callbackData = this.payload;
        BroadcastEffects effects = (BroadcastEffects) callbackData.third;
        Point screenSize = (Point) callbackData.second;
        RelativeLayout container = this.container;

        try {
            // The sparkle sits 10% down and is a square as wide as the screen. A 1080 x 1920
            // screen gives a 192 px top margin and a 1080 px side.
            int sparkleY = (int) Math.round(screenSize.y * 0.1);
            int sparkleHeight = Math.round(screenSize.x);

            AnimationParams sparkleParams = AnimationParams.createCentered();
            sparkleParams.activity = effects.activity;
            sparkleParams.container = container;
            sparkleParams.source = "sparkle2.zip";
            sparkleParams.topMargin = sparkleY;
            sparkleParams.repeatCount = 0;
            sparkleParams.minWidth = sparkleHeight;
            sparkleParams.minHeight = sparkleHeight;
            sparkleParams.speed = 1f;

            AnimationLoader.INSTANCE.createView(sparkleParams);

            // The height is read again from the activity: 0.2 of 1920 gives a top of 384.
            Point screenSize2 = AppUtils.getScreenSize(effects.activity);
            int topY = Math.round(screenSize2.y * 0.2f);

            // The payload must hold at least two views. Otherwise indexing throws and the rest of
            // this block is skipped.
            View[] imageViews = (View[]) callbackData.first;
            imageViews[0].setY(topY);
            imageViews[1].setY(topY);

            // the left image slides in from the left edge
            imageViews[0].setRotation(-15f);
            int leftStart = -imageViews[0].getMeasuredWidth();
            // The left view ends with 80% of its width left of center: a 300 px view on a 1080 px
            // screen ends at 540 - 240 = 300.
            int centerLeft = screenSize2.x / 2 - Math.round(imageViews[0].getMeasuredWidth() * 0.8f);

            // Each side gets its own end listener. The right side's SlideEndListener schedules the
            // slide-out 3 s after landing.
            PostAnimationListener slideEnd = new PostAnimationListener(this, screenSize2);
            effects.springTranslateX(imageViews[0], leftStart, centerLeft, 100f, null, slideEnd);

            // the right image slides in from the right edge
            imageViews[1].setRotation(15f);
            int rightStart = screenSize2.x + imageViews[1].getMeasuredWidth();
            // The right view ends with 20% of its width left of center, so the two views overlap.
            // A 300 px view lands at 540 - 60 = 480, starting from 1380.
            int centerRight = screenSize2.x / 2 - Math.round(imageViews[1].getMeasuredWidth() * 0.2f);

            SlideEndListener rightListener = new SlideEndListener(this, screenSize2);
            effects.springTranslateX(imageViews[1], rightStart, centerRight, 100f, null, rightListener);

            imageViews[0].setVisibility(View.VISIBLE);
            imageViews[1].setVisibility(View.VISIBLE);
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }

        // The title is built outside the try, so it is added even if the slide-in setup failed. An
        // exception here is not caught.
        TextView textView = new TextView(effects.activity);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setText(AppUtils.getString(R.string.nextmatch_matched_title) + "!");
        textView.setTextColor(effects.activity.getResources().getColor(R.color.material_deep_orange_500));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setShadowLayer(1.5f, -1f, 1f, effects.activity.getResources().getColor(R.color.coolGrayColor));
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textParams);
        container.addView(textView);

        // The title stays invisible here. The DispatchRunnable posted on the text view runs after
        // this method returns.
        textView.setVisibility(View.INVISIBLE);
        textView.post(new DispatchRunnable(this, textView, 7));
    }
}
