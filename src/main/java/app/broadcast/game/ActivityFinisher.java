/*
 * Finishes a winner's diamond animation. onSuccesfull removes the label passed as its first
 * argument from the layout, writes the diamond count on the badge and shows it, then hands the
 * winning RankEntry to the next callback. onFailed does nothing, so a failure leaves the label,
 * the badge and the next callback untouched.
 */
package app.broadcast.game;

import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

/**
 * The "+diamonds" label of a game winner has flown to the winner's badge: it leaves the effects
 * layer, the badge shows the diamonds, and the callback goes on.
 */
public final class ActivityFinisher implements AsyncCallback {
    public final BroadcastGameAnimator animator;
    public final AsyncCallback callback;
    public final int color;
    public final View winnerView;
    public final TextView badgeView;
    public final int diamondCount;
    public final RelativeLayout layout;
    public final Point start;
    public final Point end;
    public final RankEntry winner;

    public ActivityFinisher(BroadcastGameAnimator animator, AsyncCallback callback, int color, View winnerView, TextView badgeView,
                            int diamondCount, RelativeLayout layout, Point start, Point end, RankEntry winner) {
        this.animator = animator;
        this.callback = callback;
        this.color = color;
        this.winnerView = winnerView;
        this.badgeView = badgeView;
        this.diamondCount = diamondCount;
        this.layout = layout;
        this.start = start;
        this.end = end;
        this.winner = winner;
    }

    @Override
    public void onSuccesfull(Object... args) {
        try {
            // The label arrives as the first argument; without a View there nothing is removed,
            // but the badge and the callback still run.
            if (args != null && args.length > 0 && args[0] instanceof View) {
                layout.removeView((View) args[0]);
            }
            if (badgeView != null) {
                // For example, 25 diamonds show as "+25".
                badgeView.setText("+" + diamondCount);
                badgeView.setVisibility(View.VISIBLE);
            }
            if (callback != null) {
                // The next step gets the winner entry, not the removed view.
                callback.onSuccesfull(winner);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onFailed(Object... args) {
    }
}
