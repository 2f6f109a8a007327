/*
 * Starts the stored view animation on the layout, tracing an event first and reporting any
 * failure.
 */
package animation.reaction;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class StartAnimationTask implements Runnable {
    public final int mode;
    public final RelativeLayout layout;
    public final Animation animation;

    public StartAnimationTask(RelativeLayout layout, Animation animation, int mode) {
        this.mode = mode;
        this.layout = layout;
        this.animation = animation;
    }

    @Override
    public final void run() {
        // Every mode value, including 0, takes the same branch, so running this always starts the
        // animation.
        switch (this.mode) {
            case 0:
            default:
                try {
                    AppUtils.traceEvent(133);
                    this.layout.startAnimation(this.animation);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }
}
