/*
 * Runs when the LottieTask from createView delivers a composition. It may first fit the view to
 * the screen, then applies explicit margins from the options, then sets the composition and starts
 * playback. faLayout receives the live-activity flag from createView, so the screen-fit branch
 * needs both that flag and the FA layout mode.
 */
package app.base2;

import android.graphics.Point;
import android.widget.RelativeLayout;

import app.util.CrashReporter;
import app.util.AppGlobals.Resources2;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;

public final class CompositionResultListener implements LottieListener {
    @Override
    public final void onResult(Object result) {
        LottieComposition composition = (LottieComposition)result;
        try {
            if (this.faLayout && "FA".equals(options.layoutMode)) {
                Point size = Resources2.getScreenSize(options.activity);
                // Example: on a 1080 by 1920 screen where dpToPx(50) returns 150, minTopMargin is
                // 1110. A 540 by 400 composition scales by 2.0 to 800 and is capped back to 400,
                // so it never grows. Because 400 is below 1110, the view gets height 400 and
                // topMargin 710, which puts its bottom edge at 1110.
                int minTopMargin = size.y / 2 + Resources2.dpToPx(options.activity, 50);
                int compWidth = composition.getBounds().right - composition.getBounds().left;
                int compHeight = composition.getBounds().bottom - composition.getBounds().top;
                float scaleFactor = (float) size.x / compWidth;
                int scaledHeight = Math.round(compHeight * scaleFactor);
                if (scaledHeight > compHeight)
                    scaledHeight = compHeight;
                if (scaledHeight < minTopMargin) {
                    view.getLayoutParams().height = scaledHeight;
                    if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin = minTopMargin - scaledHeight;
                    }
                }
            }

            // Explicit margins are applied after the screen fit, so a set topMargin overrides the
            // computed one. Both apply only when the params are RelativeLayout params.
            if (options.topMargin != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin = options.topMargin;
            }
            if (options.leftMargin != null && view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin = options.leftMargin;
            }
            view.setComposition(composition);
            view.playAnimation();
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    public final boolean faLayout;
    public final AnimationParams options;
    public final LottieAnimationView view;

    public CompositionResultListener(boolean faLayout, AnimationParams options, LottieAnimationView view) {
        this.faLayout = faLayout;
        this.options = options;
        this.view = view;
    }
}
