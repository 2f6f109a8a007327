/*
 * Hides and then slides a tool panel back into view for an edit screen, in two steps chained
 * through the panel's message queue. Kind 0 hides the panel, marks the done button as editing and
 * posts a second instance for the reveal. Any other kind lays out, shows and tags the panel, then
 * animates it up from below its own height.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.view.animation.TranslateAnimation;

import com.mobile.android.eris.R;

import app.util.CrashReporter;

/**
 * Both steps act on the owner activity's toolPanel and doneButton, so the owner must have both set
 * before either kind runs.
 */
public final class MediaEditRunnable implements Runnable {

    public final int kind;
    public final TelbeLorEditActivity activity;

    public MediaEditRunnable(TelbeLorEditActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        TelbeLorEditActivity owner = this.activity;
        switch (this.kind) {
            case 0: {
                try {
                    owner.toolPanel.setVisibility(View.INVISIBLE);
                    // Posting defers the reveal until after this call returns. The panel is
                    // INVISIBLE rather than GONE, so it keeps its space in layout and still has a
                    // measured height when the second step reads it.
                    owner.toolPanel.post(new MediaEditRunnable(owner, 1));
                    owner.doneButton.setTag("editing");
                    owner.doneButton.setImageDrawable(owner.getDrawable(R.drawable.icon_done));
                } catch (Exception exc) {
                    CrashReporter.instance.reportSafely(exc, true);
                }
                return;
            }
            default: {
                try {
                    owner.toolPanel.requestLayout();
                    owner.toolPanel.setVisibility(View.VISIBLE);
                    owner.toolPanel.setTag("showing");
                    // The panel starts one full height below its place. A measured height of 240
                    // px starts it 240 px down and ends it at 0, sliding up over 300 ms.
                    float fromY = (float) owner.toolPanel.getMeasuredHeight();
                    TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, fromY, 0.0f);
                    anim.setDuration(300L);
                    // Fill-after keeps the panel at its end position once the animation stops,
                    // instead of snapping back to the start.
                    anim.setFillAfter(true);
                    anim.setAnimationListener(new AnimationCleanupListener(this, 0));
                    owner.toolPanel.startAnimation(anim);
                } catch (Exception exc) {
                    CrashReporter.instance.reportSafely(exc, true);
                }
                return;
            }
        }
    }
}
