/*
 * Removes a block-game view or plays a pop animation on it. Mode 0 removes the view from the
 * current game's items layout. Any other mode makes the view visible and runs a grow animation
 * followed by a shrink.
 */
package app.broadcast.game;

import android.animation.ValueAnimator;
import android.view.View;

import app.ui.AnimationListener;
import app.ui.DismissAnimationListener;
import app.util.CrashReporter;

public final class ViewDismissRunnable implements Runnable {
    public final JBlockEffects owner;
    public final View target;

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                try {
                    owner.gameState.gameHost.controller.currentGame.getItemsLayout().removeView(target);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                // Grow the view first, then shrink it
                try {
                    // The shrink runs from 1.5 down to 0.1 over 300 ms, and its
                    // DismissAnimationListener is notified when it ends.
                    final ValueAnimator scaleDown = ValueAnimator.ofFloat(1.5f, 0.1f);
                    scaleDown.setDuration(300);
                    scaleDown.addUpdateListener(new ScaleUpdateListener(this, 0));
                    scaleDown.addListener(new DismissAnimationListener(this, 17));

                    final ValueAnimator scaleUp = ValueAnimator.ofFloat(0.3f, 1.5f);
                    scaleUp.setDuration(300);
                    scaleUp.addUpdateListener(new ScaleUpdateListener(this, 1));
                    // The shrink animator is handed to the grow animator's listener rather than
                    // started here.
                    scaleUp.addListener(new AnimationListener(this, scaleDown, 3));
                    // The view is made visible before the start, so the first frame is drawn at
                    // scale 0.3.
                    target.setVisibility(View.VISIBLE);
                    scaleUp.start();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
    public final int mode;

    public ViewDismissRunnable(JBlockEffects jBlockEffects, View view, int i) {
        this.mode = i;
        this.owner = jBlockEffects;
        this.target = view;
    }
}
