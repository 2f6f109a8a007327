/*
 * Ends a tool panel slide. Both paths first clear the finished animation from the edit activity's
 * toolPanel; one then drops the panel's tag and leaves it shown, and the other hides it. The start
 * and repeat callbacks do nothing.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.view.animation.Animation;

import app.util.AppGlobals.ErrorHandler;

/**
 * Ends a tool panel slide. Kind 0 expects a MediaEditRunnable and any other kind a
 * TelbeLorEditActivity. Errors are reported, not thrown.
 */
public final class AnimationCleanupListener implements Animation.AnimationListener {

    public final int kind;
    public final Object target;

    public AnimationCleanupListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The target is cast here, outside the try blocks. A target of the wrong type for the kind
        // throws ClassCastException out of onAnimationEnd instead of going to the error handler.
        switch (this.kind) {
            case 0 -> slideOutImpl((MediaEditRunnable) this.target);
            default -> slideInImpl((TelbeLorEditActivity) this.target);
        }
    }


    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    private static void slideOutImpl(MediaEditRunnable runnable) {
        try {
            TelbeLorEditActivity act = runnable.activity;
            act.toolPanel.clearAnimation();
            // Only the tag is reset, so the panel stays visible.
            act.toolPanel.setTag(null);
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }

    private static void slideInImpl(TelbeLorEditActivity activity) {
        try {
            activity.toolPanel.clearAnimation();
            // GONE also takes the panel out of layout, not just out of sight.
            activity.toolPanel.setVisibility(View.GONE);
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }
}
