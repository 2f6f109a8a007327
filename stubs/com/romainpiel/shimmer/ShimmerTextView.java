// Stand-in for the Shimmer library's text view (not served): a TextView whose text a light band can sweep over.
package com.romainpiel.shimmer;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShimmerTextView extends TextView {
    private LinearGradient gradient;
    private final Matrix matrix = new Matrix();
    private float gradientX;
    private boolean shimmering;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Where the light band is, from -width to 2*width. */
    public void setGradientX(float x) {
        gradientX = x;
        invalidate();
    }

    public float getGradientX() {
        return gradientX;
    }

    void setShimmering(boolean on) {
        shimmering = on;
        if (on) {
            int base = getCurrentTextColor();
            int light = 0xFFFFFFFF;
            gradient = new LinearGradient(-getWidth(), 0, 0, 0, new int[]{base, light, base},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
        } else {
            getPaint().setShader(null);
        }
        invalidate();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        if (shimmering && gradient != null) {
            matrix.setTranslate(gradientX, 0);
            gradient.setLocalMatrix(matrix);
        }
        super.onDraw(canvas);
    }
}
