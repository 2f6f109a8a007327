/*
 * Wraps a FaceCallback. On success it forwards the arguments, then, for a positive amount, builds
 * a 100 dp reward container holding a diamond icon, a "+amount" label and a help button. It adds
 * the container invisible to parent and posts a DiamondFlyTask to move it. The help button opens
 * the commission dialog through CommissionClickListener. Failure calls do nothing, and a zero or
 * negative amount only forwards the success.
 */
package animation.reaction;

import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base2.AsyncCallback;
import app.broadcast.FaceCallback;
import app.util.AppUtils;

import com.mobile.android.eris.R;

public final class RewardCallback implements AsyncCallback {
    public final BroadcastEffects host;
    public final FaceCallback inner;
    public final int amount;
    public final View anchor;
    public final TextView label;
    /**
     * Passed to DiamondFlyTask as oldValue, so the counter later shows flags minus amount.
     */
    public final int flags;
    public final RelativeLayout parent;
    /**
     * Passed to DiamondFlyTask as its target point; its y sets the container's vertical position.
     */
    public final Point point;

    public RewardCallback(BroadcastEffects host, FaceCallback inner, int amount, View anchor, TextView label, int flags, RelativeLayout parent, Point origin, Point point) {
        this.host = host;
        this.inner = inner;
        this.amount = amount;
        this.anchor = anchor;
        this.label = label;
        this.flags = flags;
        this.parent = parent;
        this.point = point;
    }

    @Override
    public final void onSuccesfull(final Object... args) {
        // The wrapped callback runs first with the same arguments, even when no diamond is shown.
        this.inner.onSuccesfull(args);
        final int amount = this.amount;
        // Zero or negative amounts skip the diamond.
        if (amount > 0) {
            final RelativeLayout diamondContainer = new RelativeLayout(this.host.activity);
            diamondContainer.setTag(R.layout.broadcast_wordgame_view, "wordgame");
            // The 100 dp size is also passed to DiamondFlyTask as offsetX, so the container starts
            // one container width past startPoint.x.
            final int dpToPx = AppUtils.dpToPx(this.host.activity, 100);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx, dpToPx);
            // The screen size becomes DiamondFlyTask's startPoint.
            final Point screenSize = AppUtils.getScreenSize(this.host.activity);
            diamondContainer.setLayoutParams(layoutParams);
            final LinearLayout inner = new LinearLayout(this.host.activity);
            inner.setOrientation(LinearLayout.HORIZONTAL);
            final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            inner.setLayoutParams(layoutParams2);
            inner.setGravity(Gravity.CENTER);
            // These rules put the icon row at the top center of the container.
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            final ImageView diamondIcon = new ImageView(this.host.activity);
            final int dpToPx2 = AppUtils.dpToPx(this.host.activity, 20);
            diamondIcon.setLayoutParams(new LinearLayout.LayoutParams(dpToPx2, dpToPx2));
            ((LinearLayout.LayoutParams) diamondIcon.getLayoutParams()).gravity = Gravity.CENTER;
            final TextView amountText = new TextView(this.host.activity);
            final LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            amountText.setLayoutParams(amountParams);

            diamondIcon.setImageDrawable(this.host.activity.getDrawable(R.drawable.icon_diamond_blue));
            amountText.setText("+" + String.valueOf(amount));
            amountText.setTypeface(null, Typeface.BOLD);
            amountText.setTextColor(this.host.activity.getResources().getColor(R.color.material_amber_200));
            amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            amountParams.gravity = Gravity.CENTER;
            amountParams.bottomMargin = AppUtils.dpToPx(this.host.activity, 2);
            final ImageView helpButton = new ImageView(this.host.activity);
            final int dpToPx3 = AppUtils.dpToPx(this.host.activity, 26);
            final LinearLayout.LayoutParams helpParams = new LinearLayout.LayoutParams(dpToPx3, dpToPx3);
            helpButton.setLayoutParams(helpParams);
            helpButton.setImageDrawable(this.host.activity.getDrawable(R.drawable.icon_help));
            helpParams.gravity = Gravity.CENTER;
            // The 5 dp value is both the help icon's padding and its gap from the amount text.
            final int dpToPx4 = AppUtils.dpToPx(this.host.activity, 5);
            helpButton.setPadding(dpToPx4, dpToPx4, dpToPx4, dpToPx4);
            helpParams.leftMargin = dpToPx4;
            inner.addView(diamondIcon);
            inner.addView(amountText);
            inner.addView(helpButton);
            helpButton.setOnClickListener(new CommissionClickListener(amount, 0));
            diamondContainer.addView(inner);
            // The container is attached before the post and stays invisible until DiamondFlyTask
            // positions it.
            this.parent.addView(diamondContainer);
            diamondContainer.setVisibility(View.INVISIBLE);
            diamondContainer.post(new DiamondFlyTask(this.host, diamondContainer, screenSize, dpToPx, this.point, this.anchor, this.label, this.flags, amount, this.parent));
        }
    }

    @Override
    public final void onFailed(final Object... array) {
    }
}
