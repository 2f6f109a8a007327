/*
 * Finishes an animation step for either an avatar block or a chained animator, chosen by mode. In
 * mode 0 it unwraps the AnimationTask held by the UiTask, stops the avatar's animation, posts the
 * view's follow-up task, removes its board from the recent players list and polls the next queue
 * entry. Any other mode starts the ValueAnimator held by the wrapped AnimationListener.
 */
package app.broadcast.game;

import android.animation.ValueAnimator;
import android.view.View;

import com.mobile.android.eris.R;

import xyz.schwaab.avvylib.AvatarView;

import app.broadcast.AnimationTask;
import app.broadcast.GameHelper;
import app.ui.AnimationListener;
import app.util.CrashReporter;

public final class AvatarAnimationEndListener implements AnimationEndCallback {
    public final Runnable runnable;

    @Override
    public void onAnimationEnd() {
        switch (mode) {
            case 0:
                // The runnable must be a UiTask wrapping an AnimationTask whose host is a
                // JBlockEffects and whose extra is the avatar view.
                final AnimationTask task = (AnimationTask) ((UiTask) runnable).target;
                try {
                    ((AvatarView) ((View) task.extra).findViewById(R.id.broadcast_jblock_personview_profileimage)).setAnimating(false);
                    JBlockEffects.postViewTask((JBlockEffects) task.host, (View) task.extra);
                    PuzzleQueueManager.removeExisting(((JBlockEffects) task.host).gameState.gameHost.controller.currentGame.cache.recentPlayers, (Board) ((View) task.extra).getTag());
                    ((JBlockEffects) task.host).gameState.gameHost.controller.currentGame.cache.pollQueue(0, true, 5000, new GameHelper(((JBlockEffects) task.host).gameState, 23));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                ((ValueAnimator) ((AnimationListener) ((UiTask) runnable).target).container).start();
                break;
        }
    }
    public final int mode;

    public AvatarAnimationEndListener(Runnable runnable, int i) {
        this.mode = i;
        this.runnable = runnable;
    }

}
