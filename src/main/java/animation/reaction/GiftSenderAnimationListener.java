/*
 * Handles the end of one pass of a gift-sender animation on an icon. It shows a pulse at the icon,
 * increments a counter kept in the icon's tag under broadcast_giftsender_linear, and asks
 * BroadcastEffects.tickGiftCount whether to stop. If that returns false and the new count is
 * within repeatLimit, the icon is redrawn as a number bitmap and a ViewTask is posted 100 ms
 * later. A failed pulse is reported on its own and does not stop the counting. Any other failure
 * ends the pass after a report.
 */
package animation.reaction;

import android.graphics.Point;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.ViewHelper;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.model.ChatMessage2;

import pl.droidsonroids.gif.GifImageView;

public final class GiftSenderAnimationListener implements Animation.AnimationListener {
    public final BroadcastEffects host;
    public final RelativeLayout layout;
    public final ImageView icon;
    public final RelativeLayout layout2;
    public final GifImageView gifView;
    public final ImageView badge;
    public final ChatMessage2 sender;
    public final Point startPoint;
    public final Point endPoint;
    public final int repeatLimit;
    public final Animation animation;

    public GiftSenderAnimationListener(BroadcastEffects host, RelativeLayout layout, ImageView icon, RelativeLayout layout2, GifImageView gifView, ImageView badge,
            ChatMessage2 sender, Point startPoint, Point endPoint, int repeatLimit, Animation animation) {
        this.host = host;
        this.layout = layout;
        this.icon = icon;
        this.layout2 = layout2;
        this.gifView = gifView;
        this.badge = badge;
        this.sender = sender;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.repeatLimit = repeatLimit;
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        ImageView imageView = this.icon;
        try {
            // pulse at the icon's position
            try {
                Point position = AppUtils.getViewLocation(imageView);
                ViewHelper.showPulsator(position.x + imageView.getMeasuredWidth() / 2, position.y - imageView.getMeasuredHeight() / 2, this.layout);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
            // The tag must already hold an Integer. A missing tag makes intValue throw, and the
            // outer catch reports it and skips this pass. A tag of 2 becomes 3.
            int integer = ((Integer) imageView.getTag(R.id.broadcast_giftsender_linear)).intValue() + 1;
            imageView.setTag(R.id.broadcast_giftsender_linear, Integer.valueOf(integer));
            BroadcastEffects bgr = this.host;
            RelativeLayout layout = this.layout2;
            // tickGiftCount runs on every pass because it is the left operand of &&, and the count
            // check only matters when it returns false. With repeatLimit 5, counts 1 through 5
            // redraw and reschedule, and 6 stops.
            if (!BroadcastEffects.tickGiftCount(bgr, layout, imageView, this.gifView, this.badge, this.sender, this.startPoint, this.endPoint, this.repeatLimit) && integer <= this.repeatLimit) {
                // The count is rendered as a 25 dp bitmap using layout2's context.
                imageView.setImageBitmap(ImageLoader.getInstance().renderNumberBitmap(1, integer, AppUtils.dpToPx(layout.getContext(), 25), this.host.activity, "M"));
                this.host.getMainHandler().postDelayed(new ViewTask(this, 10), 100L);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
