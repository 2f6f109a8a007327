/*
 * Adds a small "view more" icon beside a radial menu handled by ActionHandler. In animateClose the
 * icon is created once in the coordinator view, slides in from past the right screen edge and
 * stops just beyond the item that reaches furthest right. In animateOpen it slides back off
 * screen, and a DismissAnimationListener (kind 14) handles the end of that animation. Without a
 * coordinator ViewGroup found at construction, neither animation touches an icon.
 */
package app.broadcast.game;

import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.AnimatorBuilder;

import app.base2.ActivityStack;
import app.call.ActionClickListener;
import app.ui.DismissAnimationListener;
import app.ui.ReactionEmojiDialog;
import app.util.ActionHandler;
import app.util.AppUtils;
import radialmenu.MenuPresenter;
import radialmenu.RadialMenuItem;

public final class ViewMoreIndicator extends ActionHandler {

    public ImageView icon;
    public final BaseActivity activity;
    public final ViewGroup container;
    public ViewGroup parentView;
    public final Point screenSize;
    public ReactionEmojiDialog panelHolder;

    public ViewMoreIndicator(BaseActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        // parentView stays null unless the coordinator view is a ViewGroup. A null parentView
        // turns off the icon in both animations.
        View view = ActivityStack.getCoordinatorView();
        if (view != null && view instanceof ViewGroup) {
            this.parentView = (ViewGroup) view;
        }
        this.screenSize = AppUtils.getScreenSize(activity);
    }


    @Override
    public void animateOpen(Point point) {
        super.animateOpen(point);
        if (icon != null && parentView != null) {
            AnimatorBuilder animator = new AnimatorBuilder(icon);
            // The target X is one icon width past the right edge, so the icon ends fully off
            // screen. For example, a 1080 px screen and a 120 px icon give 1200.
            float xOut = screenSize.x + icon.getLayoutParams().width;
            animator.addPropertyValue(View.X, xOut);
            animator.addListener(new DismissAnimationListener(this, 14));
            animator.setDuration(300);
            animator.start();
        }
    }

    @Override
    public void animateClose(Point point) {
        super.animateClose(point);
        // The icon is built only on the first close, and later closes reuse it. It is 40 dp square
        // with 5 dp padding and a near-white tint, and stays INVISIBLE until it is positioned.
        // Clicks go to ActionClickListener kind 16.
        if (parentView != null && icon == null) {
            ImageView imageView = new ImageView(activity);
            int size = AppUtils.dpToPx(activity, 40);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setVisibility(View.INVISIBLE);
            imageView.setImageDrawable(activity.getDrawable(R.drawable.icon_view_more));
            imageView.getDrawable().setColorFilter(activity.getResources().getColor(R.color.nearWhite), PorterDuff.Mode.SRC_IN);
            int padding = AppUtils.dpToPx(activity, 5);
            imageView.setPadding(padding, padding, padding, padding);
            parentView.addView(imageView);
            this.icon = imageView;
            this.icon.setOnClickListener(new ActionClickListener(this, 16));
        }

        if (icon != null) {
            int xIn = 0;
            int yIn = 0;
            // target must be a MenuPresenter. The item with the largest distance plus offsetX wins
            // and gives its offsetY, and on a tie the earlier item is kept. For example, items
            // (100+20, y 50) and (90+40, y 80) give xIn 130 and yIn 80. With no items both stay 0.
            for (int i = 0; i < ((MenuPresenter) target).items.size(); i++) {
                RadialMenuItem item = (RadialMenuItem) ((MenuPresenter) target).items.get(i);
                int x = item.distance + item.offsetX;
                if (xIn < x) {
                    xIn = x;
                    yIn = item.offsetY;
                }
            }
            // Adds a 10 dp gap so the icon does not touch the furthest item.
            xIn += AppUtils.dpToPx(activity, 10);
            this.icon.setVisibility(View.VISIBLE);
            // The icon starts off screen at the final Y, so the animation visibly moves it only
            // along X, sliding in from the right.
            this.icon.setX(screenSize.x + icon.getLayoutParams().width);
            this.icon.setY(yIn);

            AnimatorBuilder animator = new AnimatorBuilder(icon);
            animator.addPropertyValue(View.X, xIn);
            animator.addPropertyValue(View.Y, yIn);
            animator.setDuration(400);
            animator.start();
        }
    }
}
