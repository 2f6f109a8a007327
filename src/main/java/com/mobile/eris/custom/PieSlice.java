/*
 * Holds one pie wedge: angles in degrees, gradient shader, start value, weight and label.
 */
package com.mobile.eris.custom;

import android.graphics.SweepGradient;

public final class PieSlice {
    public int startAngle;
    public int sweepAngle;
    public int endAngle;

    public SweepGradient gradient;
    public int startValue;
    public float weight;
    public String label;
}
