/*
 * Keeps the values captured for one badge placement. run positions the badge with its horizontal
 * position clamped, shows it, then posts a delayed step on the badge that removes it from
 * container and hands label to callback.
 */
package app.broadcast.game;

import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

/**
 * Places a winner's diamond badge once it can be measured: centred on the target point and kept
 * on the screen, it shows for two seconds, leaves, and the callback goes on.
 */
public final class DeferredInit implements Runnable {
    public final BroadcastGameAnimator animator;
    public final RelativeLayout badge;
    public final Point screenSize;
    public final int size;
    public final Point target;
    public final View anchor;
    public final TextView label;
    public final int index;
    public final int diamondCount;
    public final RelativeLayout container;
    public final AsyncCallback callback;

    public DeferredInit(BroadcastGameAnimator animator, RelativeLayout badge, Point screenSize, int size, Point target, View anchor,
                        TextView label, int index, int diamondCount, RelativeLayout container, AsyncCallback callback) {
        this.animator = animator;
        this.badge = badge;
        this.screenSize = screenSize;
        this.size = size;
        this.target = target;
        this.anchor = anchor;
        this.label = label;
        this.index = index;
        this.diamondCount = diamondCount;
        this.container = container;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Left edge clamped to [0, screenSize.x - size]: with width 1080, size 200 and
            // target.x 1050, 950 becomes 880; target.x 50 gives -50, which becomes 0.
            int x = Math.max(0, Math.min(screenSize.x - size, target.x - size / 2));
            badge.setX(x);
            // Vertical position is not clamped, and size / 2f keeps the half pixel of an odd size.
            badge.setY(target.y - size / 2f);
            badge.setVisibility(View.VISIBLE);
            // Removal comes before the callback, so the callback runs with the badge already off
            // container.
            badge.postDelayed(() -> {
                container.removeView(badge);
                if (callback != null) {
                    // The callback receives label, not the badge.
                    callback.onSuccesfull(label);
                }
            }, 2000L);
        } catch (Exception e) {
            // A failure here leaves the callback unrun.
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
