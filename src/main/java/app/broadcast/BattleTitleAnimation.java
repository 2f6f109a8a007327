/*
 * Callback that, once invoked, shrinks a battle Lottie animation view to half its size and slides
 * it and its text label toward the lower part of the battle container, shifted sideways by
 * xOffset. The view is read from a tag on the container, and the tag key depends on whether this
 * is the battle-start animation or the battle title. Four size and margin animators run together
 * on the view and two margin animators on the label, each over 300 ms. The failure callback does
 * nothing.
 */
package app.broadcast;

import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base2.AsyncCallback;
import app.util.AppUtils;
import app.util.CrashReporter;
import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;
import com.mobile.eris.custom.AnimatorBuilder;

public final class BattleTitleAnimation implements AsyncCallback {
    public final BroadcastBattleView owner;
    public final boolean isBattleStart;
    public final int xOffset;
    public final TextView label;

    public BattleTitleAnimation(BroadcastBattleView view, boolean title, int horizontaloffset, TextView textView) {
        this.owner = view;
        this.isBattleStart = title;
        this.xOffset = horizontaloffset;
        this.label = textView;
    }

    @Override
    public final void onSuccesfull(Object... args) {
        RelativeLayout.LayoutParams params;
        int childSize;
        int topMargin;
        BroadcastBattleView view = owner;
        TextView textView = label;
        try {
            // The method animates nothing if no view was stored under the chosen tag or if its
            // layout params are not RelativeLayout params; a tag of another view type fails the
            // cast and is reported below.
            View childView = (LottieAnimationView) view.battleContainer.getTag(isBattleStart ? R.id.action_broadcast_startbattle : R.id.broadcast_tools_battle_title);
            if (childView != null) {
                if (childView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    params = (RelativeLayout.LayoutParams) childView.getLayoutParams();
                    childSize = params.width / 2;
                    int halfHeight = params.height / 2;
                    // Places the shrunken view so its top sits 50 dp plus its new height above the
                    // container's bottom; e.g. a 400 px container, a 200 px tall view (half 100)
                    // and 50 dp as 150 px give 400 - 100 - 150 = 150.
                    topMargin = view.battleContainer.getMeasuredHeight() - halfHeight - AppUtils.dpToPx(view.activity, 50);
                    int containerWidth = view.battleContainer.getMeasuredWidth() / 2;
                    // Centres the halved view in the left half of the container, then adds
                    // xOffset; e.g. a 1000 px container and a 300 px wide view give (500 - 150) /
                    // 2 = 175, plus xOffset.
                    int elementOffset = ((containerWidth - childSize) / 2) + xOffset;
                    int elementWidth = containerWidth;
                    // Each AnimatorBuilder drives one property, so four are started back to back
                    // and run at the same time.
                    AnimatorBuilder animatorBuilder = new AnimatorBuilder(childView);
                    animatorBuilder.setWidthTarget(childSize);
                    animatorBuilder.setDuration(300);
                    animatorBuilder.start();
                    animatorBuilder = new AnimatorBuilder(childView);
                    animatorBuilder.setHeightTarget(halfHeight);
                    animatorBuilder.setDuration(300);
                    animatorBuilder.start();
                    animatorBuilder = new AnimatorBuilder(childView);
                    animatorBuilder.setMarginTopTarget(topMargin);
                    animatorBuilder.setDuration(300);
                    animatorBuilder.start();
                    animatorBuilder = new AnimatorBuilder(childView);
                    animatorBuilder.setMarginLeftTarget(elementOffset);
                    animatorBuilder.setDuration(300);
                    animatorBuilder.start();
                    // Tags the label under the zoom-out anim id with 0 before resizing its text to
                    // 15 sp.
                    textView.setTag(R.anim.live_stream_battle_zoom_out, 0);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                    // measure(0, 0) uses unspecified specs, so the measured size reflects the new
                    // 15 sp text before it sets the label's target position.
                    textView.measure(0, 0);
                    // The label ends directly above the view: its top margin is the view's target
                    // top minus the label's own measured height.
                    topMargin -= textView.getMeasuredHeight();
                    // The label is centred in the same half-width column as the view, with the
                    // same xOffset added.
                    int labelLeft = ((elementWidth - textView.getMeasuredWidth()) / 2) + xOffset;
                    animatorBuilder = new AnimatorBuilder(textView);
                    animatorBuilder.setMarginTopTarget(topMargin);
                    animatorBuilder.setDuration(300);
                    animatorBuilder.start();
                    animatorBuilder = new AnimatorBuilder(textView);
                    animatorBuilder.setMarginLeftTarget(labelLeft);
                    animatorBuilder.setDuration(300);
                    animatorBuilder.start();
                }
            }
        } catch (Exception e) {
            // Any error, such as a failed cast of the tag, is reported instead of thrown.
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onFailed(Object... args) {
    }
}
