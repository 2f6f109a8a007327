/*
 * An animator listener with two uses, fixed by the constructor through mode. Mode 0 sets a
 * CircularProgressBar's progress when its animation ends. Mode 1 lays out a RadialMenuItem through
 * an ActionHandler at a given angle. The generic target, payload and value fields are read
 * differently per mode, so each callback's casts depend on which constructor built the object.
 */
package com.mobile.eris.custom;

import android.animation.Animator;

import app.util.ActionHandler;
import app.util.CrashReporter;
import com.mobile.eris.profile.PrivacyResultListener;
import radialmenu.RadialMenuItem;

public final class ProgressAnimatorListener implements Animator.AnimatorListener {
    public final int mode;
    public final Object target;
    public final Object payload;
    /**
     * Progress value in mode 0, angle in mode 1.
     */
    public final int value;

    public ProgressAnimatorListener(CircularProgressBar target, int value, PrivacyResultListener listener) {
        mode = 0;
        this.target = target;
        this.value = value;
        payload = listener;
    }

    public ProgressAnimatorListener(ActionHandler actionHandler, RadialMenuItem item, int angle) {
        mode = 1;
        target = actionHandler;
        payload = item;
        value = angle;
    }

    private void onFirstEvent(Animator animator) {
    }

    private void onSecondEvent(Animator animator) {
    }

    private void onThirdEvent(Animator animator) {
    }

    private void onFourthEvent(Animator animator) {
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // In mode 1 a cancelled animation still places the item at its final angle, exactly as a
        // normal end would; mode 0 does nothing on cancel.
        switch (mode) {
            case 0:
                break;
            default:
                ((ActionHandler) target).layoutItem((RadialMenuItem) payload, value);
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (mode) {
            case 0:
                // Progress jumps to the target value only once the animation ends, and a failure
                // is reported instead of reaching the animator.
                try {
                    ((CircularProgressBar) target).setProgress(value);
                    PrivacyResultListener comboChangeListener = (PrivacyResultListener) payload;
                    if (comboChangeListener != null) comboChangeListener.getClass();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                ((ActionHandler) target).layoutItem((RadialMenuItem) payload, value);
                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // Only mode 0 has start-time handling; mode 1 ignores starts.
        switch (mode) {
            case 0:
                try {
                    PrivacyResultListener comboChangeListener = (PrivacyResultListener) payload;
                    if (comboChangeListener != null) comboChangeListener.getClass();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                break;
        }
    }
}
