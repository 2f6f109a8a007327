/*
 * Slides a reaction layout into view and starts the effects that go with it. run first triggers
 * action 101 and stops if that throws. It then places the layout either just off the left edge or
 * at the right edge of the bounds, makes it visible, and computes start and end points on the same
 * row. Next it animates between those points through animateReaction and starts the gift zoom-out
 * with the same points. For repeatable reactions it finally shows a diamond increment of count
 * times multiplier.
 */
package animation.reaction;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pl.droidsonroids.gif.GifImageView;

import app.payout.NoOpCallback;
import app.story.TaskCallback;
import app.util.AppUtils;
import app.util.CrashReporter;
import com.mobile.eris.model.ChatMessage2;

public final class ReactionEntranceRunnable implements Runnable {
    public final BroadcastEffects host;
    public final Rect bounds;
    public final RelativeLayout layout, parentLayout;
    public final ImageView imageView, badgeView;
    public final GifImageView gifView;
    public final ChatMessage2 model;
    public final int multiplier;
    public final Integer count;
    public final boolean repeatable;

    public ReactionEntranceRunnable(BroadcastEffects host, Rect bounds, RelativeLayout layout, RelativeLayout parentLayout, ImageView imageView, GifImageView gifView, ImageView badgeView, ChatMessage2 model, int multiplier, Integer count, boolean repeatable) {
        this.bounds = bounds;
        this.layout = layout;
        this.parentLayout = parentLayout;
        this.imageView = imageView;
        this.gifView = gifView;
        this.badgeView = badgeView;
        this.model = model;
        this.multiplier = multiplier;
        this.count = count;
        this.repeatable = repeatable;
        this.host=host;
    }

    @Override
    public final void run() {
        Point endPoint;
        try {
            // If the trigger throws, the whole entrance is skipped and the layout stays where it
            // was.
            AppUtils.triggerAction(101);
        } catch (Exception e) {
            CrashReporter.getInstance().reportSafely(e, true);
            return;
        }
        RelativeLayout layout = this.layout;
        Point startPoint;
        Rect rect = this.bounds;
        try {
            // Without bounds the layout enters from the left edge, otherwise from the right of the bounds
            if (rect == null) {
                // A negative x equal to the measured width puts the layout just past the left
                // edge, so the layout must already be measured.
                layout.setX(-layout.getMeasuredWidth());
            } else {
                layout.setX(rect.right);
            }
            // The layout becomes visible before its position is read, so the start point matches
            // where it is drawn.
            layout.setVisibility(View.VISIBLE);
            startPoint = new Point();
            startPoint.x = Math.round(layout.getX());
            endPoint = new Point();
            startPoint.y = Math.round(layout.getY());
            // The movement is horizontal only, because the end y is copied from the start y.
            endPoint.y = startPoint.y;
            if (rect == null) {
                // Without bounds, the layout stops 10 dp from the left edge.
                endPoint.x = AppUtils.dpToPx(host.activity, 10);
            } else {
                // Puts the layout's right edge at the centre of the bounds; for example, left 100,
                // right 300 and width 80 give 100 + 100 - 80 = 120, so the layout spans 120 to
                // 200.
                endPoint.x = rect.left + Math.round((rect.right - rect.left) * 0.5f) - layout.getMeasuredWidth();
            }
            TaskCallback taskCallback = new TaskCallback(this, 4, startPoint, endPoint);
            // Runs for 1000 ms from startPoint to endPoint, and the TaskCallback is given both
            // points.
            this.host.animateReaction(layout, startPoint, endPoint, taskCallback, 1000L, false, 0.75f, 100.0f, new NoOpCallback(3), null);
            BroadcastEffects.showGiftZoomOut(this.host, this.parentLayout, layout, this.imageView, this.gifView, this.badgeView,this.model, startPoint, endPoint, this.multiplier);
            if (this.repeatable) {
                // count is unboxed here, so a null count throws and is reported below; for
                // example, count 5 and multiplier 3 show an increment of 15.
                this.host.showDiamondIncrement(this.count * this.multiplier);
            }
        } catch (Exception e) {
            CrashReporter.getInstance().reportSafely(e, true);
        }
    }
}
