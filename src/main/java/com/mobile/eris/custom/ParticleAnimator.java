/*
 * A ValueAnimator that carries particle state for an EffectOverlayView: the source bitmap, the
 * particle array, the paint and the dirty rectangle. Shared dp-based radius and stroke sizes are
 * computed once from display density.
 */
package com.mobile.eris.custom;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;

import app.game.Particle;

public final class ParticleAnimator extends ValueAnimator {
    public static final float bigRadius;
    public static final DecelerateInterpolator interpolator;
    public static final float minStroke;
    public static final float smallRadius;
    public static float strokeWidth;
    public EffectOverlayView host;
    public Paint paint;
    public Bitmap bitmap;
    public Particle[] particles;
    public Rect bounds;

    static {
        interpolator = new DecelerateInterpolator();
        smallRadius = DisplayUtils.dpToPx(5);
        bigRadius = DisplayUtils.dpToPx(100);
        strokeWidth = DisplayUtils.dpToPx(2);
        minStroke = DisplayUtils.dpToPx(1);
    }

    @Override
    public final void start() {
        super.start();
        // Invalidating only bounds makes the host redraw just that region as the animation begins.
        host.invalidate(bounds);
    }
}
