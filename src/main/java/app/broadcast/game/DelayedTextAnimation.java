/*
 * Runnable that, when run, reads the label's current screen location and asks the
 * BroadcastGameAnimator held in owner.extra to fly the entry's points there with showDiamondCount.
 * A MultiCallbackListener built with this runnable is passed as the completion.
 */
package app.broadcast.game;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import app.call.BroadcastOverlay;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.base2.AsyncCallback;

public final class DelayedTextAnimation implements Runnable {
    public final TextView label;
    public final RankEntry item;
    public final View anchor;
    /**
     * Forwarded unchanged as showDiamondCount's red argument.
     */
    public final int delay;
    public final AsyncCallback callback;
    public final BroadcastOverlay owner;

    public DelayedTextAnimation(BroadcastOverlay owner, TextView label, RankEntry item, View anchor, int delay, AsyncCallback callback) {
        this.owner = owner;
        this.label = label;
        this.item = item;
        this.anchor = anchor;
        this.delay = delay;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            Point pos = AppUtils.getViewLocation(this.label);
            // If owner.extra is not a BroadcastGameAnimator, the cast throws and the error is
            // reported without animating.
            BroadcastGameAnimator animator = (BroadcastGameAnimator) this.owner.extra;
            animator.showDiamondCount(this.item, this.anchor, this.label, this.item.points, this.delay, pos, new MultiCallbackListener(this, 5));
        } catch (Exception e) {
            CrashReporter.instance.e(e, true);
        }
    }
}
