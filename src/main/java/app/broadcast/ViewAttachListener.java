/*
 * Reacts when a view is attached to or detached from a window, with the action chosen by kind. On
 * attach, only kind 0 acts: it shows the fragment's floating layout. On detach, kind 0 hides that
 * layout unless the activity's selected page is the live broadcast title, and kind 1 stops the
 * confetti. Other kinds unhook a tooltip from its anchor on detach and may dismiss it.
 */
package app.broadcast;

import android.app.Activity;
import android.view.View;

import app.util.AppGlobals.ErrorReporter;
import app.security.SecurityUtilsKt;
import tooltip.TooltipView;
import app.util3.AppUtils;

import com.github.jinatonic.confetti.ConfettiManager;
import com.mobile.android.eris.R;

import java.lang.ref.Reference;

/**
 * One listener class serves three kinds of target. Kind 0 expects a BroadcastListFragment, kind 1
 * a ConfettiManager and any other kind a TooltipView. A mismatched target fails on the cast.
 */
public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final Object target;

    public ViewAttachListener(java.lang.Object target, int kind) {
        
        this.kind = kind;
        this.target = target;
    }

    private final void attachHook(View view) {
    }

    private final void detachHook(View view) {
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View v) {
        switch(this.kind) {
            case 0:
                ((BroadcastListFragment) this.target).floatingLayout.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
        Activity activity;
        switch(this.kind) {
            case 0:
                BroadcastListFragment fragment = (BroadcastListFragment) this.target;
                Integer title = fragment.activity.selectedPageId;
                // A null page id counts as another page, so the layout is hidden.
                if (title == null || title.intValue() != R.string.broadcast_live_title) {
                    fragment.floatingLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            case 1:
                ((ConfettiManager) this.target).terminate();
                return;
            default:
                TooltipView tooltipView = (TooltipView) this.target;
                try {
                    tooltipView.detachAnchor(view);
                    tooltipView.releaseAnchor(view);
                    // When no view is passed, the anchor is taken from the tooltip's stored
                    // reference, which may already be cleared.
                    if (view == null) {
                        Reference<View> anchor = tooltipView.anchorRef;
                        view = anchor != null ? anchor.get() : null;
                    }
                    if (view != null) {
                        // Removing the tooltip's own attach listener stops the anchor from calling
                        // back into it after detach.
                        view.removeOnAttachStateChangeListener(tooltipView.attachStateListener);
                    }
                    // Dismissal needs all of these: the tooltip is set to dismiss on detach, its
                    // activity is found and is neither finishing nor destroyed, and
                    // SecurityUtilsKt.dialog is null.
                    if (tooltipView.dismissOnDetach && (activity = AppUtils.findActivity(tooltipView.getContext())) != null && !activity.isFinishing() && !activity.isDestroyed() && SecurityUtilsKt.dialog == null) {
                        tooltipView.dismiss(true);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                    return;
                }
        }
    }
}
