/*
 * Removes an animated ImageView from its container when its animation finishes, with behaviour
 * chosen by mode. Mode 0 serves drops from a DropSpawner, mode 1 a PeriscopeLayout, and any other
 * mode a BatchCounter that counts finished animations and fires a callback. In mode 0, when the
 * last child leaves the DropAnimationView, the view's listener is followed through its owner chain
 * to call onDropsFinished. The cancelled flag ties cancel to end, so a cancelled drop notifies
 * from onAnimationCancel only.
 */
package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

import app.broadcast.GameHelper;
import app.call.ActionDispatcher;
import animation.reaction.UiDispatchTask;
import animation.reaction.ViewTask;
import app.util.CrashReporter;
import effects.BatchCounter;

public final class ViewRemoveAnimatorListener extends AnimatorListenerAdapter {

    public final int mode;
    public final Object target;
    public final ImageView view;
    /**
     * Set only in mode 0 on cancel. Android calls onAnimationEnd after onAnimationCancel, and this
     * flag blocks the second notification.
     */
    private boolean cancelled;

    /**
     * Shortcut that fixes mode 1, so target must be the PeriscopeLayout.
     */
    public ViewRemoveAnimatorListener(PeriscopeLayout layout, ImageView view) {
        mode = 1;
        target = layout;
        this.view = view;
    }

    public ViewRemoveAnimatorListener(Object target, ImageView view, int mode) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (mode) {
            case 0:
                cancelled = true;
                // In mode 0 the target must be the DropSpawner, which leads to the view.
                DropAnimationView vib = ((DropSpawner) target).view;
                try {
                    vib.removeView(view);
                    // Notify once the last drop has left the view
                    if (vib.getChildCount() == 0) {
                        ChatRefresher vibrationListener = vib.listener;
                        if (vibrationListener != null) {
                            // The casts expect a GameHelper whose owner is an ActionDispatcher,
                            // whose data is a ViewTask with a UiDispatchTask payload. Any mismatch
                            // throws and is reported.
                            ActionDispatcher dispatcher = (ActionDispatcher) ((GameHelper) vibrationListener).owner;
                            ((UiDispatchTask) ((ViewTask) dispatcher.data).payload).owner.onDropsFinished(null, (ImageViewObserver) dispatcher.owner);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                super.onAnimationCancel(animator);
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        ImageView view = this.view;
        Object target = this.target;
        switch (mode) {
            case 0:
                DropAnimationView vib = ((DropSpawner) target).view;
                try {
                    vib.removeView(view);
                    // Example: one drop is cancelled while another is running. Removing the
                    // cancelled one leaves a child, so nothing is sent. When the other ends
                    // normally, its own listener has cancelled false and sends the notification.
                    if (vib.getChildCount() == 0 && !cancelled) {
                        ChatRefresher vibrationListener = vib.listener;
                        if (vibrationListener != null) {
                            ActionDispatcher dispatcher = (ActionDispatcher) ((GameHelper) vibrationListener).owner;
                            ((UiDispatchTask) ((ViewTask) dispatcher.data).payload).owner.onDropsFinished(null, (ImageViewObserver) dispatcher.owner);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:
                PeriscopeLayout periscopeLayout = (PeriscopeLayout) target;
                try {
                    super.onAnimationEnd(animator);
                    periscopeLayout.removeView(view);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                BatchCounter counter = (BatchCounter) target;
                try {
                    super.onAnimationEnd(animator);
                    counter.container.removeView(view);
                    // Example: with total 3, the third end brings finished to 3 and calls
                    // onSuccesfull. Because the test is >=, any further end calls it again.
                    counter.finished++;
                    if (counter.finished >= counter.total) counter.callback.onSuccesfull();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
                break;
        }
    }
}
