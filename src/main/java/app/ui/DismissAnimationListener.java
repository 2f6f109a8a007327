package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.util.ActionHandler;
import app.util.CrashReporter;

/**
 * An animator listener of several kinds; kind picks what happens when the animation ends. The
 * owner that created it is held as payload (also read as action). Kind 0: the chat input bar's
 * tool slide has ended, so another slide may start. Kind 1: the closing reveal of a RevealPopup
 * has ended, so the window itself is closed. Kind 18: a radial menu's opening or closing animation
 * has ended, so the menu's ActionHandler takes the next tap.
 */
public final class DismissAnimationListener extends AnimatorListenerAdapter {

    public final int kind;
    public final Object payload;
    public final Object action;

    public DismissAnimationListener(Object owner, int kind) {
        this.kind = kind;
        this.payload = owner;
        this.action = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        try {
            switch (kind) {
                case 0:
                    ((ChatInputPanel) payload).slidingOut = false;
                    break;
                case 1:
                    RevealPopup.finishDismiss((RevealPopup) payload);
                    break;
                case 18:
                    ((ActionHandler) payload).animating = false;
                    break;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
