/*
 * On each frame of a spring animation, recomputes the destination point from the source, target
 * and anchor views. It then retargets both the x and y springs stored in the target view's tag, so
 * the springs follow a destination that can move. A SpringHolder must be set on the target view
 * under R.id.broadcast_reaction_layout, with both springs present, before updates arrive.
 */
package animation.reaction;

import android.graphics.Point;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;

import com.mobile.android.eris.R;

import app.util.CrashReporter;

public final class SpringPositionUpdater implements DynamicAnimation.OnAnimationUpdateListener {
    public final BroadcastEffects host;
    public final View sourceView;
    public final View targetView;
    public final View anchorView;
    public final boolean animated;
    public final boolean centered;

    public SpringPositionUpdater(BroadcastEffects broadcastEffects, View sourceView, View targetView, View anchorView, boolean animated, boolean centered) {
        this.host = broadcastEffects;
        this.sourceView = sourceView;
        this.targetView = targetView;
        this.anchorView = anchorView;
        this.animated = animated;
        this.centered = centered;
    }

    @Override // androidx.dynamicanimation.animation.DynamicAnimation.OnAnimationUpdateListener
    public final void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
        try {
            // The point is recomputed on every frame, so movement of the anchor or source views
            // during the animation is picked up.
            Point computeReactionPoint = this.host.computeReactionPoint(this.sourceView, this.targetView, this.anchorView, this.animated, this.centered);
            // A missing tag gives null, and the NullPointerException that follows is reported
            // below with the false flag.
            SpringHolder springHolder = (SpringHolder) this.targetView.getTag(R.id.broadcast_reaction_layout);
            // Changing the final position of a spring that is already running redirects it without
            // restarting it.
            springHolder.xSpring.getSpring().setFinalPosition(computeReactionPoint.x);
            springHolder.ySpring.getSpring().setFinalPosition(computeReactionPoint.y);
        } catch (Exception e) {
            CrashReporter.getInstance().reportSafely(e, false);
        }
    }
}
