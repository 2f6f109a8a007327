/*
 * Chains the next step after a run finishes. A success is first forwarded to the wrapped callback.
 * Then, when count is positive, a diamond badge is added with a new MultiCallbackListener built
 * from this instance and 4.
 */
package app.broadcast.game;

import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

public final class RunCompletionCallback implements AsyncCallback {
    public final BroadcastGameAnimator host;
    public final MultiCallbackListener callback;

    public final int count;

    public final View view;

    public final TextView label;

    public final int speed;

    public final RelativeLayout layout;
    public final Point point;
    public final RankEntry state;

    public RunCompletionCallback(BroadcastGameAnimator host, MultiCallbackListener callback, int count,
                          View view, TextView label,
                          int speed, RelativeLayout layout, Point point1, Point point2, RankEntry state) {
        this.host = host;
        this.callback = callback;
        this.count = count;
        this.view = view;
        this.label = label;
        this.speed = speed;
        this.layout = layout;
        this.point = point2;
        this.state = state;
    }

    @Override
    public void onSuccesfull(Object... args) {
        try {
            this.callback.onSuccesfull(args);
            // Forwarding happens before this check, so a count of zero or less still notifies the
            // callback but adds no badge.
            if (this.count <= 0) {
                return;
            }

            BroadcastGameAnimator.addDiamondBadge(this.host, this.view, this.label, this.speed,
                                this.layout, this.point, this.count,
                                new MultiCallbackListener(this, 4));

        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public void onFailed(Object... args) {

    }
}
