/*
 * Animator listener that runs a cleanup or follow-up step when an animation ends, with the step
 * chosen by kind. Kind 0 removes a ReactionEmojiDialog's tool view from its parent and clears the
 * dialog's reference to it. Kind 1 starts a 70 ms shrink of a ReactionViewState's image, whose own
 * end is handled by a DismissAnimationListener. Kind 2 removes a LinearLayout from a ViewGroup.
 * Other kinds compute a point 50 dp above a ViewDismissRunnable's view and post a UiTask with both
 * points after 200 ms. The start, repeat and cancel callbacks change nothing, and errors in kinds
 * 0, 2 and the default are reported to CrashReporter rather than thrown.
 */
package app.ui;

import android.animation.Animator;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import animation.reaction.ReactionViewState;
import app.broadcast.game.ViewDismissRunnable;
import app.broadcast.game.UiTask;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.eris.custom.AnimatorBuilder;

public final class AnimationListener
        implements Animator.AnimatorListener {
    // selects which end-of-animation behavior runs
    public final int kind;
    /**
     * Cast per kind when the animation ends. The generic constructor stores its second argument
     * here.
     */
    public final Object container;
    /**
     * Cast per kind when the animation ends. The generic constructor stores its first argument
     * here.
     */
    public final Object target;

    /**
     * The first argument becomes target and the second becomes container. Kind 0 expects a
     * ReactionEmojiDialog and a ViewGroup; kind 1 expects a ReactionViewState second; other kinds
     * expect a ViewDismissRunnable first.
     */
    public AnimationListener(Object object, Object object2, int n) {
        this.kind = n;
        this.target = object;
        this.container = object2;
    }

    /**
     * This constructor is fixed to kind 2 and takes the container first, which is the opposite
     * order from the generic constructor. Its arguments are the parent group and the layout to
     * remove from it.
     */
    public AnimationListener(ViewGroup viewGroup, LinearLayout linearLayout) {
        this.kind = 2;
        this.container = viewGroup;
        this.target = linearLayout;
    }

    private void onFadeStart(Animator animator) {
    }

    private void onFadeEnd(Animator animator) {
    }

    private void onBounceStart(Animator animator) {
    }

    private void onBounceEnd(Animator animator) {
    }

    private void onWobbleStart(Animator animator) {
    }

    private void onWobbleEnd(Animator animator) {
    }

    private void onPulseStart(Animator animator) {
    }

    private void onPulseEnd(Animator animator) {
    }

    private void onScaleStart(Animator animator) {
    }

    private void onScaleEnd(Animator animator) {
    }

    private void onSlideStart(Animator animator) {
    }

    private void onSlideEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Reading kind has no effect here. A cancelled Animator also calls onAnimationEnd, so the
        // end-time cleanup still runs for cancelled animations.
        int kind = this.kind;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                {
                    ReactionEmojiDialog dialog = (ReactionEmojiDialog) this.target;
                    try {
                        ((ViewGroup) this.container).removeView(dialog.toolView);
                        dialog.toolView = null;
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            case 1:
                {
                    ImageView imageView = ((ReactionViewState) this.container).imageView;
                    // This builds a second animation on the same image and runs it after the first
                    // one finishes.
                    AnimatorBuilder animatorBuilder = new AnimatorBuilder(imageView);
                    animatorBuilder.setDuration(70L);
                    // Both scales target 0, so the image shrinks to nothing around its pivot over
                    // the 70 ms duration.
                    animatorBuilder.addPropertyValue(View.SCALE_Y, 0.0f);
                    animatorBuilder.addPropertyValue(View.SCALE_X, 0.0f);
                    // The chained listener receives this listener and the value 12 as its
                    // arguments.
                    animatorBuilder.addListener(new DismissAnimationListener(this, 12));
                    animatorBuilder.start();
                    return;
                }
            case 2:
                try {
                    ((ViewGroup) this.container).removeView((LinearLayout) this.target);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                return;
            default:
                {
                    ViewDismissRunnable viewAnimator = (ViewDismissRunnable) this.target;
                    Point start = new Point();
                    Point end = new Point();
                    View view = viewAnimator.target;
                    try {
                        // The view's float coordinates are truncated to whole pixels. The y value
                        // is kept so the end point can be derived from it.
                        start.x = (int) view.getX();
                        int y = start.y = (int) view.getY();
                        // end point lies 50 dp above the start point
                        end.x = start.x;
                        // Screen y grows downward, so subtracting moves the point up. For example,
                        // if dpToPx returns 150 for 50 dp, a view at y 400 gets an end y of 250.
                        // The x value is unchanged, so the move is straight up.
                        end.y = y - AppUtils.dpToPx(viewAnimator.owner.activity, 50);
                        // Handler() with no argument binds to the current thread's looper, which
                        // animator callbacks have. The UiTask receives this listener and both
                        // points after a 200 ms delay.
                        new Handler().postDelayed(new UiTask(8, this, start, end, false), 200L);
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        int kind = this.kind;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        int kind = this.kind;
    }
}
