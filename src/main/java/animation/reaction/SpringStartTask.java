/*
 * Starts two spring animations on the target view, one on translation X and one on translation Y,
 * going from stringParam to richTextStyle. Both springs are stored in the shared SpringHolder.
 * They share one RemovalEndListener, which runs the callback and a delayed ViewTask after both
 * have ended. They can also share a SpringPositionUpdater. The damping ratio and stiffness come
 * from the constructor unless given as -1, and any failure is reported.
 */
package animation.reaction;

import android.graphics.Point;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import app.base2.AsyncCallback;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class SpringStartTask implements Runnable {
    public final BroadcastEffects host;
    public final View target;
    public final AsyncCallback callback;
    public final Long delayMillis;
    public final boolean isUser;
    /**
     * Receives the two springs created in run().
     */
    public final SpringHolder springState;
    public final AsyncCallback callback2;
    public final Point richTextStyle;
    public final float dampingRatio;
    public final float stiffness;
    /**
     * An optional update listener, added to both springs when not null.
     */
    public final SpringPositionUpdater cellBackground;
    public final Point stringParam;

    public SpringStartTask(final BroadcastEffects bgr, final View target, final AsyncCallback callback, final Long delayMillis, final boolean isUser, final SpringHolder springState, final AsyncCallback callback2, final Point richTextStyle, final float dampingRatio, final float stiffness, final SpringPositionUpdater cellBackground, final Point stringParam) {
        this.host = bgr;
        this.target = target;
        this.callback = callback;
        this.delayMillis = delayMillis;
        this.isUser = isUser;
        this.springState = springState;
        this.callback2 = callback2;
        this.richTextStyle = richTextStyle;
        this.dampingRatio = dampingRatio;
        this.stiffness = stiffness;
        this.cellBackground = cellBackground;
        this.stringParam = stringParam;
    }

    @Override
    public final void run() {
        final Point point = this.stringParam;
        final Point currentMonth = this.richTextStyle;
        try {
            AppUtils.traceEvent(125);
            // One listener instance serves both springs, so it can count their ends through the
            // view's tag. The tag should be null before run.
            final RemovalEndListener listener = new RemovalEndListener(this);
            SpringAnimation dayOfWeek;
            SpringAnimation day;
            dayOfWeek = new SpringAnimation(this.target, DynamicAnimation.TRANSLATION_X, currentMonth.x);
            day = new SpringAnimation(this.target, DynamicAnimation.TRANSLATION_Y, currentMonth.y);
            this.springState.xSpring = dayOfWeek;
            this.springState.ySpring = day;
            // -1 selects the default damping ratio and stiffness
            if (this.dampingRatio != -1.0f) {
                dayOfWeek.getSpring().setDampingRatio(this.dampingRatio);
                day.getSpring().setDampingRatio(this.dampingRatio);
            } else {
                // A ratio of 0.75 is below 1, so the spring overshoots slightly before settling.
                dayOfWeek.getSpring().setDampingRatio(0.75f);
                day.getSpring().setDampingRatio(0.75f);
            }
            if (this.stiffness != -1.0f) {
                dayOfWeek.getSpring().setStiffness(this.stiffness);
                day.getSpring().setStiffness(this.stiffness);
            } else {
                // Lower stiffness means a slower approach to the final position.
                dayOfWeek.getSpring().setStiffness(50);
                day.getSpring().setStiffness(50);
            }
            dayOfWeek.addEndListener(listener);
            day.addEndListener(listener);
            if (!(this.cellBackground == null)) {
                dayOfWeek.addUpdateListener(this.cellBackground);
                day.addUpdateListener(this.cellBackground);
            }
            // Each start value is set just before its start, so the move begins at stringParam.
            // For example, (0, 400) moves toward a richTextStyle of (0, 0).
            dayOfWeek.setStartValue((float) point.x);
            dayOfWeek.start();
            day.setStartValue((float) point.y);
            day.start();
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }
}
