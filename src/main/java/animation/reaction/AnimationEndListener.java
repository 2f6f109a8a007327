/*
 * Runs one of three end-of-animation actions, chosen by which constructor built the listener. Mode
 * 0 detaches a gif view from its layout, releases the effect players and starts the next queued
 * effect. Mode 1 clears the finished animation and schedules a delayed task. Mode 2 asks the game
 * animator to remove the game view. The fields target, extra and view hold differently typed
 * objects in each mode, so onAnimationEnd casts them by mode and a mismatch would throw
 * ClassCastException.
 */
package animation.reaction;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.broadcast.game.BroadcastGameAnimator;
import app.payout.NoOpCallback;
import app.util.AppGlobals;

import pl.droidsonroids.gif.GifImageView;

public final class AnimationEndListener implements Animation.AnimationListener {
    /**
     * Fixed by the constructor used: 0, 1 or 2; it picks the branch in onAnimationEnd.
     */
    public final int mode;
    /**
     * BroadcastEffects in modes 0 and 1, BroadcastGameAnimator in mode 2.
     */
    public final Object target;
    /**
     * The RelativeLayout to remove from in modes 0 and 2; the Animation in mode 1, kept so the
     * delayed task can read it.
     */
    public final Object extra;
    /**
     * GifImageView in modes 0 and 1, the game RelativeLayout in mode 2.
     */
    public final View view;

    public AnimationEndListener(BroadcastEffects effects, RelativeLayout relativeLayout, GifImageView gifView) {
        this.mode = 0;
        this.target = effects;
        this.extra = relativeLayout;
        this.view = gifView;
    }

    public AnimationEndListener(BroadcastEffects effects, GifImageView view2, Animation animation) {
        this.mode = 1;
        this.target = effects;
        this.view = view2;
        this.extra = animation;
    }

    /**
     * The NoOpCallback argument is not stored; only the animator and the two layouts are kept.
     */
    public AnimationEndListener(BroadcastGameAnimator animator, NoOpCallback tag, RelativeLayout staticChild, RelativeLayout gameView) {
        this.mode = 2;
        this.target = animator;
        this.extra = staticChild;
        this.view = gameView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (mode) {
            case 0 -> {

                GifImageView gifView = (GifImageView) view;
                BroadcastEffects effects = (BroadcastEffects) target;

                // The view is detached before releasePlayers and playNext run, and the same
                // gifView is then handed to playNext.
                BroadcastEffects.removeViewAndNotify((RelativeLayout) extra, gifView, null);

                effects.releasePlayers();
                effects.playNext(null, gifView);

            }

            case 1 -> {
                // Clears the finished animation, then runs ViewTask 16 on the main
                // handler after 6000 ms. This listener is passed along so the callback can read
                // its fields.
                view.clearAnimation();
                BroadcastEffects effects = (BroadcastEffects) this.target;
                Handler handler = effects.getMainHandler();
                handler.postDelayed(new ViewTask(this, 16), 6000L);
            }

            case 2 -> {
                // Only mode 2 catches its failures and reports them; exceptions in modes 0 and 1
                // reach the animation framework's caller.
                try {
                    BroadcastGameAnimator animator = (BroadcastGameAnimator) target;
                    animator.removeGameView((RelativeLayout) extra, (RelativeLayout) view, null);
                } catch (Exception e) {
                    AppGlobals.CrashReporter.reportSafely(e, true);
                }
            }
        }
    }

    private void onCycleStep(Animation animation){

    }

    private void onEndStep(Animation animation){

    }

    private void onFinishStep(Animation animation){

    }

    private void onRepeatStep(Animation animation){

    }

    private void onResetStep(Animation animation){

    }

    private void onStartStep(Animation animation){

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // No mode reacts to repeat or start, so only onAnimationEnd has effect.
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        switch (mode) {
            case 0:
                break;
            case 1:
                break;
        }
    }
}
