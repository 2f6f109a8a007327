/*
 * Supplies PointF values along a cubic curve for an animator. Both kinds blend start, ptCtrl1,
 * ptCtrl2 and end with weights in t, and the caller must set both control points before the
 * animator calls evaluate.
 */
package com.mobile.eris.custom;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

import app.util.CrashReporter;

import java.util.Random;

// Cubic Bezier evaluator between the start and end points using two control points
public final class BezierPointEvaluator implements TypeEvaluator {
    public final int kind;
    /**
     * A null control point throws inside evaluate; the error is reported and the point with
     * whatever coordinates were set so far is returned.
     */
    public PointF ptCtrl1;
    public PointF ptCtrl2;

    public BezierPointEvaluator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object evaluate(float t, Object startValue, Object endValue) {
        PointF start;
        PointF end;
        switch (kind) {
            case 0: {
                start = (PointF) startValue;
                end = (PointF) endValue;
                PointF intersection = new PointF();
                float invT = (1 - t);
                // These are the Bernstein weights. At t=0.5 they are 0.125, 0.375, 0.375 and
                // 0.125, summing to 1, so the midpoint is (start + 3·ctrl1 + 3·ctrl2 + end)/8. At
                // t=0 the result is start, and at t=1 it is end.
                float multiplier0 = invT * invT * invT;
                try {
                    float sum0x = multiplier0 * start.x;
                    float multiplier1 = 3 * invT * invT * t;
                    float obj = sum0x + multiplier1 * this.ptCtrl1.x;
                    float multiplier2 = 3 * invT * t * t;
                    float obj2 = obj + multiplier2 * this.ptCtrl2.x;
                    float multiplier3 = t * t * t;
                    intersection.x = multiplier3 * end.x + obj2;
                    float sum1y = multiplier0 * start.y;
                    sum1y = multiplier1 * this.ptCtrl1.y + sum1y;
                    sum1y = multiplier2 * this.ptCtrl2.y + sum1y;
                    intersection.y = multiplier3 * end.y + sum1y;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e,
                            true);
                }
                return intersection;
            }

            default: {
                start = (PointF) startValue;
                end = (PointF) endValue;
                PointF intersection2 = null;
                float invT2 = (1 - t);
                try {
                    intersection2 = new PointF();
                    // nextInt(1) can only return 0, so both levels are 3 and the x weights match
                    // the standard 3(1-t)²t and 3(1-t)t² terms.
                    Object randomnessLevel0 = new Random().nextInt(1) + 3;
                    Object randomnessLevel1 = new Random().nextInt(1) + 3;
                    float multiplier0 = invT2 * invT2 * invT2;
                    float sum0x = multiplier0 * start.x;
                    float multiplierAdditional0 =
                            (((Integer) randomnessLevel0).intValue() * invT2 * invT2 * t);
                    sum0x = sum0x + (multiplierAdditional0 * this.ptCtrl1.x);
                    float multiplierAdditional1 =
                            (((Integer) randomnessLevel1).intValue() * invT2 * t * t);
                    sum0x = sum0x + (multiplierAdditional1 * this.ptCtrl2.x);
                    float multiplier1 = t * t * t;
                    intersection2.x = sum0x + (multiplier1 * end.x);
                    float sum1y = multiplier0 * start.y;
                    // The y terms expand to the same 3(1-t)²t and 3(1-t)t² weights, so this kind
                    // traces the same curve as kind 0.
                    float multiplier2 = 3 * invT2;
                    sum1y = sum1y + (multiplier2 * invT2 * t * this.ptCtrl1.y);
                    sum1y = sum1y + (multiplier2 * t * t * this.ptCtrl2.y);
                    intersection2.y = sum1y + (multiplier1 * end.y);
                    return intersection2;
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2,
                            false);
                }
                return intersection2;
            }
        }
    }

}
