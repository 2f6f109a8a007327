/*
 * Runs once the reward container from RewardCallback has been posted, and starts its trip across
 * the screen. It places the container offsetX to the right of startPoint.x and 30 dp above
 * targetPoint.y, makes it visible, and fills it with a repeating running-cat Lottie view. It then
 * hands the container's x motion to springTranslateX. Two listeners share this task's fields.
 * CoinCounterUpdateListener reveals the gain when the container passes the avatar image.
 * LottieEndListener tears the views down when the spring ends and the layout is tagged "end".
 */
package animation.reaction;

import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;

import app.base2.AnimationLoader;
import app.base2.AnimationParams;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class DiamondFlyTask implements Runnable {
    public final BroadcastEffects host;
    public final RelativeLayout layout;
    /**
     * RewardCallback passes the screen size here, so startPoint.x is the screen width.
     */
    public final Point startPoint;
    public final int offsetX;
    public final Point targetPoint;
    public final View avatarView;
    public final TextView counterView;
    /**
     * The counter later shows oldValue minus newValue as the gain.
     */
    public final int oldValue;
    public final int newValue;
    public final RelativeLayout parentLayout;

    public DiamondFlyTask(BroadcastEffects host, RelativeLayout layout, Point startPoint, int offsetX, Point targetPoint, View avatarView, TextView counterView, int oldValue, int newValue, RelativeLayout parentLayout) {
        this.host = host;
        this.layout = layout;
        this.startPoint = startPoint;
        this.offsetX = offsetX;
        this.targetPoint = targetPoint;
        this.avatarView = avatarView;
        this.counterView = counterView;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.parentLayout = parentLayout;
    }

    @Override
    public final void run() {
        BroadcastEffects bgr = this.host;
        int offsetX2 = this.offsetX;
        Point startPoint2 = this.startPoint;
        RelativeLayout layout2 = this.layout;
        try {
            AppUtils.traceEvent(134);
            // A 1080 px wide screen and a 300 px offset put the container's left edge at 1380,
            // past the right edge.
            layout2.setX((float) (offsetX2 + startPoint2.x));

            layout2.setY((float) (this.targetPoint.y - AppUtils.dpToPx(bgr.activity, 30)));
            layout2.setVisibility(View.VISIBLE);
            AnimationParams newParams = AnimationParams.createCentered();
            newParams.activity = bgr.activity;
            newParams.container = layout2;
            newParams.source = "catrunning.zip";
            newParams.speed = 2.0f;
            newParams.repeatCount = 100;
            final LottieAnimationView lottieView;
            lottieView = AnimationLoader.INSTANCE.createView(newParams);
            View imageView = this.avatarView.findViewById(R.id.broadcast_wordgame_member_img_parent);
            // LottieEndListener reads this same tag key and acts only when its value is "end".
            layout2.setTag(R.layout.broadcast_wordgame_diamond, "wordgame");
            CoinCounterUpdateListener coinListener = new CoinCounterUpdateListener(this, imageView, lottieView);
            LottieEndListener endListener = new LottieEndListener(this, lottieView);

            // The start is the screen width and the end value is minus twice the offset; with a
            // 300 px offset that is -600.
            bgr.springTranslateX(layout2, startPoint2.x, offsetX2 * -2, 0.5f, coinListener, endListener);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
