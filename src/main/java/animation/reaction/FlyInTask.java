/*
 * Places a measured linear layout just off the left screen edge, vertically centered on screenY,
 * and makes it visible. It then asks the host to animate the layout toward a spot centered on
 * centerX, passing 1000L. At the same time it asks the host to show the label with flags and size,
 * starting from the centered spot's right edge. Both host calls get callback objects built around
 * this task. Any exception is reported rather than thrown.
 */
package animation.reaction;

import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.CallbackDispatcher;
import app.base2.AsyncCallback;
import app.call2.TaskCallback;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class FlyInTask implements Runnable {
    public final BroadcastEffects host;
    public final LinearLayout view;
    public final int screenY;
    public final int centerX;
    public final String label;
    public final int[] flags;
    public final int size;
    public final TextView textView;
    public final AsyncCallback callback;

    public FlyInTask(BroadcastEffects host, LinearLayout view, int screenY, int centerX, String label, int[] flags, int size, TextView textView, AsyncCallback callback) {
        this.host = host;
        this.view = view;
        this.screenY = screenY;
        this.centerX = centerX;
        this.label = label;
        this.flags = flags;
        this.size = size;
        this.textView = textView;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int centerX3 = this.centerX;
        int screenY3 = this.screenY;
        try {
            AppUtils.traceEvent(131);
            // The screen size is not used here except as data carried by the TaskCallback given to
            // animateReactionSimple.
            Point point = AppUtils.getScreenSize(this.host.activity);
            Point point2 = new Point();
            // Minus the measured width puts the right edge at x 0, so the view starts fully off
            // screen. This relies on the view having been measured already; otherwise the width is
            // 0.
            point2.x = -view.getMeasuredWidth();
            point2.y = screenY3 - (view.getMeasuredHeight() / 2);
            view.setX(point2.x);
            view.setY(point2.y);

            view.setVisibility(View.VISIBLE);

            Point point3 = new Point();
            // The target left edge centers the view on centerX: a 200 px wide view and a centerX
            // of 540 give 440.
            point3.x = centerX3 - (view.getMeasuredWidth() / 2);
            point3.y = point2.y;
            Point point4 = new Point();
            // This is the right edge of the centered position, 640 in the same example, at the
            // same y as the start. It is where the label text starts.
            point4.x = centerX3 + (view.getMeasuredWidth() / 2);

            point4.y = screenY3 - (view.getMeasuredHeight() / 2);

            final Point rightStartPoint = point4;
            host.showWordgameText(rightStartPoint, label, flags, size, new CallbackDispatcher(this, 26));
            host.animateReactionSimple(view, point2, point3, new TaskCallback(this, point2, point, point3, 4), 1000L, false);
        } catch (Exception exc) {
            CrashReporter.instance.reportSafely(exc, true);
        }
    }
}
