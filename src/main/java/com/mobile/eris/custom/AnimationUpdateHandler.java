/*
 * Drives two kinds of per-frame animator updates, chosen by kind. Kind 0 moves an ImageView along
 * the PointF values the animator produces and drops its opacity near the end. Kind 1 steps a
 * FilterItemClickListener's scroller and turns its pie to the scroller's current Y; once the
 * scroller finishes, it cancels the rotation animator and reports the settled pie.
 */
package com.mobile.eris.custom;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import app.util.CrashReporter;

public final class AnimationUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public View target;

    /**
     * Kind 0 starts with no target, so an ImageView must be assigned to target before the animator
     * runs; otherwise each frame throws inside the try and the error is only reported.
     */
    public AnimationUpdateHandler() {
        this.kind = 0;
    }

    public AnimationUpdateHandler(FilterItemClickListener filterItemClickListener) {
        this.kind = 1;
        this.target = filterItemClickListener;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 0:
                ImageView animatedView = (ImageView) target;
                try {
                    PointF translation = (PointF) animation.getAnimatedValue();
                    animatedView.setX(translation.x);
                    animatedView.setY(translation.y);
                    // Math.round of 0.7 times the fraction is 0 or 1, so alpha stays 1 until the
                    // fraction passes about 0.714 and then drops to 0: at 0.5 it is round(0.35)=0,
                    // and at 0.8 it is round(0.56)=1.
                    animatedView.setAlpha(1 - Math.round(0.7 * animation.getAnimatedFraction()));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                FilterItemClickListener filterItemClickListener = (FilterItemClickListener) target;
                if (!filterItemClickListener.scroller.isFinished()) {
                    filterItemClickListener.scroller.computeScrollOffset();
                    filterItemClickListener.setPieRotation(filterItemClickListener.scroller.getCurrY());
                    return;
                } else {
                    filterItemClickListener.rotationAnimator.cancel();
                    FilterItemClickListener.onPieSettled(filterItemClickListener.pieView.owner,
                            filterItemClickListener.pieView);
                    return;
                }
        }
    }
}
