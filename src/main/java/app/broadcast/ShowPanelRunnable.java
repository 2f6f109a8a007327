/*
 * Slides a RelativeLayout up into view. Both modes make it visible, tag it "showing" and translate
 * it from its own height to zero over 300 ms. They differ in the AnimationCallback kind (4 or 14)
 * that hears the animation events. The non-zero mode also records a tracking step and sets a click
 * listener on the panel.
 */
package app.broadcast;

import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import app.story.AnimationCallback;
import app.util.ClickListener;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

public final class ShowPanelRunnable implements Runnable {
    public final RelativeLayout layout;
    public final int mode;

    public ShowPanelRunnable(RelativeLayout layout, int mode) {
        this.mode = mode;
        this.layout = layout;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                RelativeLayout layout = this.layout;
                try {
                    // getHeight returns the last laid-out height; if the panel has never been laid
                    // out it is 0, and the slide starts already in place.
                    layout.requestLayout();
                    layout.setVisibility(View.VISIBLE);
                    // The "showing" tag marks that the panel is now shown.
                    layout.setTag("showing");
                    // Slides the panel up from below its own height
                    TranslateAnimation slideIn = new TranslateAnimation(0.0f, 0.0f, (float) layout.getHeight(), 0.0f);
                    slideIn.setDuration(300);
                    // Fill-after keeps the panel at its final position once the animation ends.
                    slideIn.setFillAfter(true);
                    slideIn.setAnimationListener(new AnimationCallback(this, 4));
                    layout.startAnimation(slideIn);
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                RelativeLayout layout2 = this.layout;
                try {
                    UiUtils.trackStep(248);
                    layout2.requestLayout();
                    layout2.setVisibility(View.VISIBLE);
                    layout2.setTag("showing");
                    TranslateAnimation slideInAnim = new TranslateAnimation(0.0f, 0.0f, (float) layout2.getHeight(), 0.0f);
                    slideInAnim.setDuration(300);
                    slideInAnim.setFillAfter(true);
                    slideInAnim.setAnimationListener(new AnimationCallback(this, 14));
                    layout2.startAnimation(slideInAnim);
                    // The panel itself becomes clickable through ClickListener kind 22, which is
                    // set only in this mode.
                    layout2.setOnClickListener(new ClickListener(22));
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;

        }
    }
}
