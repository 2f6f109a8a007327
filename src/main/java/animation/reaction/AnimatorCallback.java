/*
 * Routes one Animator's lifecycle events to one of three behaviours chosen by the mode given at
 * construction. The owner, state and view fields are untyped and are cast according to that mode,
 * so each mode must be paired with matching objects or a ClassCastException follows. Mode 0
 * removes a broadcast text view from its RelativeLayout when the animation ends. Mode 1 swaps a
 * tile's icon to the game's timeout drawable at start and posts a ViewTask on end. Any other mode
 * treats state as AnimationParams: on cancel or end it moves a non-looping Lottie view into its
 * container and fires a one-shot listener.
 */
package animation.reaction;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.broadcast.game.JBlockEffects;
import app.broadcast.game.Tile;
import app.util.CrashReporter;

// mode 0: broadcast view removal, 1: tile icon swap, otherwise: lottie animation
public final class AnimatorCallback implements Animator.AnimatorListener {
    /**
     * Chooses the branch in every callback; only 0 and 1 are special, and every other value takes
     * the Lottie path.
     */
    public final int mode;
    /**
     * Cast to BroadcastEffects in mode 0, JBlockEffects in mode 1 and AnimationLoader otherwise.
     */
    public final Object owner;
    /**
     * A RelativeLayout in mode 0, a Tile in mode 1 and AnimationParams otherwise.
     */
    public final Object state;
    /**
     * A TextView in mode 0, an ImageView in mode 1 and a LottieAnimationView otherwise.
     */
    public final View view;
    public AnimatorCallback(int mode, View view, Object owner, Object state) {
        this.mode=mode;
        this.owner = owner;
        this.state = state;
        this.view = view;
    }

    private void finishReveal(Animator animator) {
    }

    private void startSpring(Animator animator) {
    }

    private void resetView(Animator animator) {
    }

    private void dismissOverlay(Animator animator) {
    }

    private void hideOverlay(Animator animator) {
    }

    private void restoreDrawable(Animator animator) {
    }

    private void showOverlay(Animator animator) {
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Modes 0 and 1 do nothing on cancel, so a cancelled tile animation keeps the timeout icon
        // it received at start.
        switch (this.mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                AnimationParams animationParams = (AnimationParams) this.state;
                try {
                    // Looping animations are left in place, and with no container there is nowhere
                    // to move the view.
                    if (!animationParams.loop && animationParams.container != null) {
                        AnimationLoader.moveViewToContainer((AnimationLoader) this.owner, animationParams.activity, animationParams.container, (LottieAnimationView) this.view);
                    }
                    if (animationParams.listener != null) {
                        animationParams.listener.onSuccesfull(new Object[0]);
                        // The listener is cleared after it fires; Android calls onAnimationEnd
                        // after onAnimationCancel, so without this step a cancelled animation
                        // would notify twice.
                        animationParams.listener = null;
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // The failure is reported and swallowed so the animation framework keeps
                    // running.
                    CrashReporter.getInstance().reportSafely(e, true);
                    return;
                }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                RelativeLayout relativeLayout = (RelativeLayout) this.state;
                ((BroadcastEffects) this.owner).removeViewAndNotify(relativeLayout, (TextView) this.view, null);
                return;
            case 1:
                // The ViewTask is posted to the current thread's looper instead of running inline,
                // so it runs after this listener returns.
                new Handler().post(new ViewTask(this, 28));
                return;
            default:
                AnimationParams animationParams = (AnimationParams) this.state;
                try {
                    // The same cleanup as on cancel; whichever of cancel or end arrives first
                    // fires the listener, and the cleared field stops the second.
                    if (!animationParams.loop && animationParams.container != null) {
                        AnimationLoader.moveViewToContainer((AnimationLoader) this.owner, animationParams.activity, animationParams.container, (LottieAnimationView) this.view);
                    }
                    if (animationParams.listener != null) {
                        animationParams.listener.onSuccesfull(new Object[0]);
                        animationParams.listener = null;
                    }
                } catch (Exception e) {
                    CrashReporter.getInstance().reportSafely(e, true);
                }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (this.mode) {
            case 0:
                return;
            case 1:
                Tile tile = (Tile) this.state;
                // The drawable is stored on the tile as well as shown, so code that later reads
                // tile.normalIcon sees the timeout drawable.
                Drawable drawable = ((JBlockEffects) this.owner).gameState.timeoutDrawable;
                tile.normalIcon = drawable;
                ((ImageView) this.view).setImageDrawable(drawable);
                return;
            default:
                return;
        }
    }
}
