/*
 * Builds a radial menu around parentView. Items are collected with addItem, and open() hands them,
 * the animator and three sizing values to a new MenuPresenter. It then wires click and animator
 * callbacks to that presenter and adds the eligible buttons to the content view. parentView must
 * be set before open.
 */
package radialmenu;

import app.call.ActionClickListener;

import app.effect.DispatchRunnable;

import app.util.ActionHandler;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.android.eris.R;

import java.util.ArrayList;

public final class RadialMenu {
    public ActionHandler animator;
    public final boolean animate;
    public final ArrayList<RadialMenuItem> items = new ArrayList<>();
    public int startAngle, sweepAngle, radius;
    public ViewGroup parentView;

    /**
     * The radius comes from a dimension resource, the angles are fixed at 180 and 270, and
     * animation is on.
     */
    public RadialMenu(Activity activity) {
        Resources resources = activity.getResources();

        this.radius = resources.getDimensionPixelSize(R.dimen.action_menu_radius);
        this.startAngle = 180;
        this.sweepAngle = 270;
        this.animator = new ActionHandler();
        this.animate = true;
    }

    /**
     * The presenter is given this same list, so items added after open also appear in it.
     */
    public final void addItem(SubActionButton button, int distance, int angle) {
        ArrayList<RadialMenuItem> items = this.items;

        RadialMenuItem item = new RadialMenuItem();

        item.button = button;
        item.distance = distance;
        item.angle = angle;
        item.offsetX = 0;
        item.offsetY = 0;

        items.add(item);
    }

    public final MenuPresenter open() {
        ViewGroup anchor = this.parentView;
        ViewGroup contentView;
        // startAngle, sweepAngle and radius are passed on as itemSize, spacing and gridSize, so
        // the presenter's grid math uses these values.
        int itemSize = this.startAngle;
        int spacing = this.sweepAngle;
        int gridSize = this.radius;
        ArrayList<RadialMenuItem> items = this.items;
        ActionHandler animator = this.animator;
        boolean animated = this.animate;

        // Create helper and configure it
        MenuPresenter presenter = new MenuPresenter();
        presenter.anchor = anchor;
        presenter.itemSize = itemSize;
        presenter.spacing = spacing;
        presenter.gridSize = gridSize;
        presenter.items = items;
        presenter.animator = animator;
        presenter.animated = animated;

        // Not closing by default
        presenter.closing = false;
        // No listener by default
        presenter.listener = null;

        // Handle clicks on the anchor
        anchor.setClickable(true);
        anchor.setOnClickListener(new ActionClickListener(presenter, 15));

        // Handle animator callback
        if (animator != null) {
            // Lets the animator call back into this presenter; a later open retargets it.
            animator.target = presenter;
        }

        // Add items to view
        for (RadialMenuItem item : items) {
            // Only items lacking a distance or an angle are put into the view hierarchy here
            if (item.distance == 0 || item.angle == 0) {
                contentView = (ViewGroup) presenter.getContentView();
                View button = item.button;
                contentView.addView(button);

                // Hide on start
                button.setAlpha(0);

                // Deferred through post, so it runs after the current work on the view's message
                // queue.
                button.post(new DispatchRunnable(presenter, item, 16));
            }
        }

        return presenter;
    }


}
