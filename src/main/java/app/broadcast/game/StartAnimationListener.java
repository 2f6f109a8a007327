/*
 * An animation listener that chains animations: when the animation it listens to ends, it starts
 * the stored animation on the view held by the UiTask. Both type values lead to the same call, and
 * start and repeat events do nothing. If the stored animation carries this same listener, each end
 * starts it again, so it keeps repeating.
 */
package app.broadcast.game;

import android.view.View;
import android.view.animation.Animation;

public final class StartAnimationListener implements Animation.AnimationListener {
    public final int type;
    public final UiTask holder;
    public final Animation animation;

    public StartAnimationListener(UiTask facade, Animation animation2, int i) {
        this.type = i;
        this.holder = facade;
        this.animation = animation2;
    }

    private final void onEndHook(Animation animation2) {
    }

    private final void onStartHook(Animation animation2) {
    }

    private final void onRepeatHook(Animation animation2) {
    }

    private final void onStopHook(Animation animation2) {
    }

    // Restarts the given animation on the holder's view once the current one ends
    @Override
    public final void onAnimationEnd(Animation animation2) {
        switch (this.type) {
            case 0:
                ((View) this.holder.view).startAnimation(this.animation);
                return;
            default:
                ((View) this.holder.view).startAnimation(this.animation);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation2) {
        switch (this.type) {
        }
    }

    @Override
    public final void onAnimationStart(Animation animation2) {
        switch (this.type) {
        }
    }
}
