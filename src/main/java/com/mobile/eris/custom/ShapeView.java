/*
 * A View that draws from the geometry and paint held by its owning ViewGroup, chosen by mode. Mode
 * 0 reads a CirclePulsator and draws one circle. Any other mode reads a FilterItemClickListener
 * and draws a horizontal line plus a circle. The owner must be the type that matches mode, or
 * onDraw throws ClassCastException.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public final class ShapeView extends View {
    public final int mode;
    public final ViewGroup owner;

    public ShapeView(ViewGroup owner, int mode, Context context) {
        super(context);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        switch (mode) {
            case 0:
                CirclePulsator pulsator = (CirclePulsator) owner;
                canvas.drawCircle(pulsator.centerX, pulsator.centerY, pulsator.radius, pulsator.paint);
                break;
            default:
                FilterItemClickListener circlePaintHelper = (FilterItemClickListener) owner;
                // The line runs from lineStartX to centerX at centerY, so it ends at the circle's
                // center.
                canvas.drawLine(circlePaintHelper.lineStartX, circlePaintHelper.centerY, circlePaintHelper.centerX,
                        circlePaintHelper.centerY, circlePaintHelper.paint);
                canvas.drawCircle(circlePaintHelper.centerX, circlePaintHelper.centerY, circlePaintHelper.radius,
                        circlePaintHelper.paint);
                break;
        }
    }
}
