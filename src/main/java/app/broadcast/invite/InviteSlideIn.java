/*
 * Posted by InvitationManager.showItem, it makes an invitation item visible and starts its
 * entrance animation through the activity's effects. It passes the item's current position and a
 * point centred across the screen at the same height, and hands both to a TaskCallback. Errors are
 * reported rather than thrown.
 */
package app.broadcast.invite;

import android.graphics.Point;
import android.view.View;
import app.base2.AsyncCallback;
import app.story.TaskCallback;
import app.util.CrashReporter;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class InviteSlideIn implements Runnable {
    public final View view;
    public final Point screenSize;
    public final LiveVideoBroadcastActivity activity;
    public final boolean animate;
    public final AsyncCallback callback;

    public InviteSlideIn(View view, Point screenSize, LiveVideoBroadcastActivity activity, boolean animate, AsyncCallback callback) {
        this.view = view;
        this.screenSize = screenSize;
        this.activity = activity;
        this.animate = animate;
        this.callback = callback;
    }

    @Override
    public final void run() {
        View contactList = this.view;
        try {
            // The item becomes visible only now, after showItem placed it off screen while
            // invisible.
            contactList.setVisibility(View.VISIBLE);
            Point position = new Point();
            Point startPoint = new Point();
            position.x = Math.round(contactList.getX());
            position.y = Math.round(contactList.getY());
            // A 400 px wide item on a 1080 px wide screen gets x 340, which is 540 minus 200.
            startPoint.x = (this.screenSize.x / 2) - (contactList.getMeasuredWidth() / 2);
            startPoint.y = position.y;
            // The animation runs for 3000 ms, and the TaskCallback receives both points.
            this.activity.broadcastController.effects.animateReaction(contactList, position, startPoint, new TaskCallback(this, 10, position, startPoint), 3000L, false, 0.5f, 50.0f, null, null);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
