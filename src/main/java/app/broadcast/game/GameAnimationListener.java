/*
 * Relays the end of an animation to a callback with the view given at construction.
 */
package app.broadcast.game;

import android.view.View;
import android.view.animation.Animation;

import app.base2.AsyncCallback;

/** When the game panel's slide ends, the callback gets the panel's row of players. */
public final class GameAnimationListener implements Animation.AnimationListener {
    public final AsyncCallback callback;
    public final View view;

    public GameAnimationListener(AsyncCallback callback, View view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Only the end matters; start and repeat do nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // With a null callback the end is ignored.
        if (callback != null) {
            callback.onSuccesfull(view);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
