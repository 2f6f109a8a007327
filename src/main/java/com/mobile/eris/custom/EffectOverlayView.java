package com.mobile.eris.custom;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * The layer over the block board where cleared cells burst: a cell shrinks and fades away (mirrored
 * boards burst the other way), and the listener hears when it is over. animators and particles
 * hold the bursts under way.
 */
public final class EffectOverlayView extends RelativeLayout {
    public final ArrayList animators = new ArrayList();
    public final ArrayList particles = new ArrayList();

    public EffectOverlayView(Context context) {
        super(context);
    }

    public final void animateImage(View cell, int strength, int x, boolean mirrored, Animator.AnimatorListener listener) {
        burst(cell, strength, mirrored, listener);
    }

    public final void startAnimation(View cell, int strength, Object extra, boolean mirrored, Animator.AnimatorListener listener) {
        burst(cell, strength, mirrored, listener);
    }

    private void burst(View cell, int strength, boolean mirrored, Animator.AnimatorListener listener) {
        float distance = cell.getHeight() * strength / 10f;
        android.view.ViewPropertyAnimator animator = cell.animate().scaleX(0f).scaleY(0f).alpha(0f)
                .translationYBy(mirrored ? distance : -distance).setDuration(400L);
        if (listener != null) {
            animator.setListener(listener);
        }
        animator.start();
    }
}
