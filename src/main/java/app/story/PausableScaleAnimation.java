/*
 * A ScaleAnimation that can freeze in place. While paused is set, getTransformation shifts the
 * start time so that the elapsed time stays at the value captured at the pause, and the superclass
 * keeps computing the same frame. paused and elapsedOffset are guarded by lock. The constructor
 * does not create lock, so it has to be set before the first frame.
 */
package app.story;

import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

public final class PausableScaleAnimation extends ScaleAnimation {
    public long elapsedOffset;
    public boolean paused;
    public Object lock;

    @Override // android.view.animation.Animation
    public final boolean getTransformation(long currentTime, Transformation outTransformation, float scale) {
        // While paused, keep moving the start time forward so the progress stays frozen.
        synchronized (this.lock) {
            // elapsedOffset 0 means the elapsed time has not been captured yet. If the animation
            // has no start time yet, now becomes the start, which captures 0. Example: start 1000
            // and now 1600 give an offset of 600.
            if (this.paused && this.elapsedOffset == 0) {
                if (getStartTime() < 0) {
                    setStartTime(currentTime);
                }
                this.elapsedOffset = currentTime - getStartTime();
            }
            if (this.paused) {
                // Continuing the example, at 2000 the start becomes 1400, so the superclass still
                // sees 600 ms elapsed.
                setStartTime(currentTime - this.elapsedOffset);
            }
        }
        return super.getTransformation(currentTime, outTransformation, scale);
    }

    public PausableScaleAnimation(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }
}
