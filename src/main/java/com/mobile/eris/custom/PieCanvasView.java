/*
 * Draws the owner's pie as one filled wedge per PieSlice, each painted with its own gradient
 * shader through the owner's shared Paint. onSizeChanged sets bounds to the whole view, and onDraw
 * fits every wedge into it.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.Iterator;

public final class PieCanvasView extends View {
    public RectF bounds;
    public final PointF center;
    public final FilterItemClickListener owner;

    public PieCanvasView(FilterItemClickListener owner, Context context) {
        super(context);
        this.owner = owner;
        
        new Matrix();
        center = new PointF();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        FilterItemClickListener pie = this.owner;
        Iterator iterator = pie.slices.iterator();
        while(iterator.hasNext()){
            PieSlice pieSlice = (PieSlice)iterator.next();
            pie.paint.setShader(pieSlice.gradient);
        	
            RectF bounds = this.bounds;
            int point = pieSlice.endAngle;
            
            // Slice angles run counterclockwise while drawArc runs clockwise, so 360 minus
            // endAngle mirrors them: a slice from 30 to 90 is drawn from 270, sweeping 60.
            float startAngle = 360 - point;
            float sweepAngle = point - pieSlice.startAngle;
            
            Paint paint = pie.paint;
            
            canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);            
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int paramInt3, int paramInt4) {
        this.bounds = new RectF(0.0f, 0.0f, (float)width, (float)height);
    }
}
