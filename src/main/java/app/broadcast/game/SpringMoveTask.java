/*
 * Moves a view with two spring animations, one on translation X and one on translation Y, from
 * startPoint to endPoint. The points are translation offsets, not screen positions. A damping
 * ratio or stiffness of -1 is replaced by 0.75 or 50; any other value is used as given for both
 * axes. Both springs share one SpringEndListener, which uses the view's tag to act once both have
 * ended. Each setup stage reports its own exception and returns early.
 */
package app.broadcast.game;

import android.graphics.Point;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import app.base2.AsyncCallback;
import app.util.AppGlobals;

public final class SpringMoveTask implements Runnable {
    public final Point endPoint;
    public final float dampingRatio;
    public final float stiffness;
    public final Point startPoint;
    public final AsyncCallback target;
    public final BroadcastGameAnimator owner;
    public final View view;

    public SpringMoveTask(BroadcastGameAnimator owner, View view, AsyncCallback target, Point endPoint, float dampingRatio, float stiffness, Point startPoint) {
        this.owner = owner;
        this.view = view;
        this.target = target;
        this.endPoint = endPoint;
        this.dampingRatio = dampingRatio;
        this.stiffness = stiffness;
        this.startPoint = startPoint;
    }

    @Override
    public final void run() {
        Point sp = this.startPoint;
        Point ep = this.endPoint;
        View view = this.view;
        SpringEndListener listener;
        SpringAnimation animationX;
        SpringAnimation animationY;
        try {
            // A single listener instance is shared by both axes, because its tag handshake depends
            // on seeing both end callbacks.
            listener = new SpringEndListener(this);
            // The final positions become the spring targets; for example, endPoint (40, 120)
            // springs the view to translation (40, 120).
            animationX = new SpringAnimation(view, DynamicAnimation.TRANSLATION_X, (float) ep.x);
            animationY = new SpringAnimation(view, DynamicAnimation.TRANSLATION_Y, (float) ep.y);
        } catch (Exception e) {
            AppGlobals.CrashReporter.instance.reportSafely(e, true);
            return;
        }

        // -1 selects the default damping ratio
        float dampX = this.dampingRatio;
        try {
            if (dampX == -1.0F) {
                animationX.getSpring().setDampingRatio(0.75F);
                animationY.getSpring().setDampingRatio(0.75F);
            } else {
                animationX.getSpring().setDampingRatio(dampX);
                animationY.getSpring().setDampingRatio(dampX);
            }
        } catch (Exception e) {
            AppGlobals.CrashReporter.instance.reportSafely(e, true);
            return;
        }

        // -1 selects the default stiffness
        float stiff = this.stiffness;
        try {
            if (stiff == -1.0F) {
                animationX.getSpring().setStiffness(50.0F);
                animationY.getSpring().setStiffness(50.0F);
            } else {
                animationX.getSpring().setStiffness(stiff);
                animationY.getSpring().setStiffness(stiff);
            }
            // Listeners are attached before start so that neither axis can end unobserved.
            animationX.addEndListener(listener);
            animationY.addEndListener(listener);
            // Setting the start value before start() makes each spring begin at startPoint instead
            // of the view's current translation.
            animationX.setStartValue((float) sp.x);
            animationX.start();
            animationY.setStartValue((float) sp.y);
            animationY.start();
        } catch (Exception e) {
            AppGlobals.CrashReporter.instance.reportSafely(e, true);
        }
    }
}
