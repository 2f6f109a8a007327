/*
 * Carries deferred work whose meaning depends on kind, and the Object-typed fields are cast to fit
 * that kind. Kind 0, set only by the first constructor, animates flying objects while holding the
 * lock on FaceFlyAnimator.pendingData. Kind 1 posts a GameActionRunnable on an ImageView after a
 * delay that grows with y. Every other kind moves a popup dialog window so that it is centred
 * horizontally on x and its bottom edge sits at y.
 */
package animation.reaction;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;

import app.broadcast.ViewState;
import app.broadcast.game.GameActionRunnable;
import app.call.ActionDispatcher;
import app.candy2.CandyGameController;
import app.util.CrashReporter;

// kind 0: flying objects, 1: delayed game action, otherwise: popup window placement
public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final Object view;
    public final int x;
    public final int y;
    /**
     * Always creates kind 0. The dispatcher's data must be a FaceFlyAnimator and its owner a
     * ReactionItemState.
     */
    public DeferredRunnable(ActionDispatcher actionDispatcher, ViewState viewState, ArrayList entries, int x, int y) {
        this.kind = 0;
        this.owner = actionDispatcher;
        this.target = viewState;
        this.view = entries;
        this.x = x;
        this.y = y;
    }

    /**
     * The caller picks the kind; x and y are not next to each other in this parameter list, which
     * makes it easy to swap them by mistake.
     */
    public DeferredRunnable(Object owner, Object target, int x, View view, int y, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.x = x;
        this.view = view;
        this.y = y;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Locking pendingData makes this animation wait for, and block, any other code
                // that synchronizes on the same list.
                synchronized (((FaceFlyAnimator) ((ActionDispatcher) this.owner).data).pendingData) {
                    ActionDispatcher actionDispatcher = (ActionDispatcher) this.owner;
                    FaceFlyAnimator.animateFlyingObjects((FaceFlyAnimator) actionDispatcher.data, (ReactionItemState) actionDispatcher.owner, (ViewState) this.target, (ArrayList) this.view, this.x, this.y);
                }
                return;
            case 1:
                try {
                    ((ImageView) this.target).postDelayed(new GameActionRunnable(this, 0), (this.y * 20) + 100);
                    return;
                } catch (Exception e) {
                    CrashReporter.getInstance().reportSafely(e, true);
                    return;
                }
            default:
                View view = (View) this.view;
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.target;
                try {
                    // For example, with x = 500 and a view 200 px wide, layout x becomes 400; with
                    // y = 800 and a view 150 px tall, layout y becomes 650, so the window sits
                    // above the point. A view that has not been measured contributes 0 to both
                    // values.
                    layoutParams.x = this.x - (view.getMeasuredWidth() / 2);
                    layoutParams.y = this.y - view.getMeasuredHeight();
                    ((CandyGameController) this.owner).popupDialog.getWindow().setAttributes(layoutParams);
                    return;
                } catch (Exception e) {
                    CrashReporter.getInstance().reportSafely(e, true);
                    return;
                }
        }
    }
}
