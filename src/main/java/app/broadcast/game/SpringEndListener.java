/*
 * Coordinates the end of a spring move that shares this listener between its X and Y animations.
 * The view's game-time tag serves as a marker, and a lock on the view keeps two end callbacks from
 * racing over it.
 */
package app.broadcast.game;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.util.AppGlobals;

public final class SpringEndListener implements DynamicAnimation.OnAnimationEndListener {
    public final SpringMoveTask owner;

    public SpringEndListener(SpringMoveTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        // Locking on the moved view makes the check-then-set of the tag atomic between the X and Y
        // end callbacks.
        synchronized (owner.view) {
            try {
                android.view.View viewRef = owner.view;
                // The first end callback finds no tag, marks the view and stops. A later one sees
                // "removed" and posts the follow-up task.
                if (viewRef.getTag(com.mobile.android.eris.R.id.broadcast_game_time) == null) {
                    viewRef.setTag(com.mobile.android.eris.R.id.broadcast_game_time, "removed");
                    return;
                }
                if ("removed".equals(owner.view.getTag(com.mobile.android.eris.R.id.broadcast_game_time))) {
                    // Posted with a 1 ms delay on the main handler rather than run inline inside
                    // the animation callback.
                    owner.owner.activity.getMainHandler().postDelayed(new animation.reaction.ViewTask(this, 22), 1L);
                }
            } catch (Exception e) {
                AppGlobals.CrashReporter.instance.reportSafely(e, true);
            }
        }
    }
}
