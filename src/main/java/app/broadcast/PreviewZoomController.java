/*
 * Lets the user resize and drag one joiner video view inside the live video container. The view's
 * reference layout is kept as a Rect in its tag, with left and top holding margins and right and
 * bottom holding width and height. attach sets the container bounds and touch listener, storeTag
 * records the layout, and scaleTo, zoomView and dragTo edit the view's RelativeLayout parameters.
 * After each change, notifyChanged asks the joiner manager to re-lay out the matching slot.
 */
package app.broadcast;

import android.graphics.Rect;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.ui.TouchDispatcher;
import app.util.AppGlobals.ErrorReporter;

import java.util.ArrayList;
import java.util.Iterator;

public final class PreviewZoomController {
    public LiveVideoBroadcastActivity activity;
    public BroadcastJoinerManager layoutState;
    /**
     * Reset to 1 by attach; not read by the methods shown.
     */
    public float scale;
    public int containerHeight;
    public int containerWidth;
    public View target;
    /**
     * Set once, from the first view passed to storeTag, and serves as the smallest size scaleTo
     * allows.
     */
    public Rect baseRect;
    /**
     * Offset of the touch point inside the view; dragTo subtracts it so the grabbed spot stays
     * under the finger.
     */
    public int touchOffsetX;
    public int touchOffsetY;
    public ScaleGestureDetector scaleDetector;

    public PreviewZoomController(LiveVideoBroadcastActivity activity, BroadcastJoinerManager layoutState) {
        this.activity = activity;
        this.layoutState = layoutState;
    }

    public PreviewZoomController() {
    }

    public final void selectView(int id, boolean single) {
        ArrayList<ViewState> joinerSlots = this.layoutState.joinerSlots;
        if (joinerSlots != null) {
            Iterator iterator = joinerSlots.iterator();
            ViewState conferenceRecord;
            View viewById;
            // Find the slot whose root view or container has the given id
            do {
                // Reaching the end with no match leaves conferenceRecord null. A match on rootView
                // exits through break, and a match on container exits through the loop condition.
                if (!iterator.hasNext()) {
                    conferenceRecord = null;
                    break;
                }

                conferenceRecord = (ViewState) iterator.next();
                viewById = conferenceRecord.rootView;
                if (viewById != null && viewById.getId() == id) {
                    break;
                }

                viewById = conferenceRecord.container;
            } while (viewById == null || viewById.getId() != id);

            if (conferenceRecord != null) {
                // With exactly two slots and a slot that is neither single nor checked, the joiner
                // views are rearranged instead of selected.
                if (!single && !conferenceRecord.checked && joinerSlots.size() == 2) {
                    this.layoutState.arrangeJoinerViews(0);
                } else {
                    Iterator iterator0 = this.layoutState.joinerSlots.iterator();

                    // Clearing every slot first ensures exactly one slot is marked selected.
                    while (iterator0.hasNext()) {
                        ((ViewState) iterator0.next()).selected = false;
                    }

                    conferenceRecord.selected = true;
                    // The follow-up task runs on the main handler 100 ms later, after this
                    // selection has been recorded.
                    this.activity.getMainHandler().postDelayed(new BroadcastTaskRunnable(this, 0), 100L);
                }
            }

        }
    }

    public final void attach(ViewState item) {
        this.target = null;
        this.scale = 1.0F;
        View liveVideoView = this.activity.findViewById(R.id.live_video_view);
        // Container size comes from the measured live video view, so it is only meaningful after
        // that view has been laid out; dragTo clamps against these values.
        this.containerWidth = ((RelativeLayout) liveVideoView).getMeasuredWidth();
        this.containerHeight = ((RelativeLayout) liveVideoView).getMeasuredHeight();
        // The container is preferred over the root view when both exist.
        View targetView = item.container != null ? item.container : item.rootView;
        // Clearing the tag drops any earlier stored Rect, so scaleTo and isAtBaseRect do nothing
        // until storeTag runs again.
        targetView.setTag(null);
        targetView.setOnTouchListener(new TouchDispatcher(this, 8));
    }

    public final void storeTag(View target, boolean forceStore) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
        if (this.baseRect == null) {
            Rect param = new Rect();
            this.baseRect = param;
            param.left = layoutParams.leftMargin;
            param.top = layoutParams.topMargin;
            param.right = layoutParams.width;
            param.bottom = layoutParams.height;
        }

        Rect storedRect;
        // With forceStore the tag holds the baseRect object itself, so later scaling is measured
        // from the original size; otherwise it holds a snapshot of the current layout.
        if (forceStore) {
            storedRect = this.baseRect;
        } else {
            storedRect = new Rect();
            storedRect.left = layoutParams.leftMargin;
            storedRect.top = layoutParams.topMargin;
            storedRect.right = layoutParams.width;
            storedRect.bottom = layoutParams.height;
        }

        target.setTag(storedRect);
    }

    public final boolean scaleTo(float scale) {
        View target = this.target;
        if (target != null && target.getTag() != null && this.target.getTag() instanceof Rect) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.target.getLayoutParams();
            Rect storedRect = (Rect) this.target.getTag();
            // Scale is clamped to 0.1 to 5.0 and applied to the stored size, not the current one.
            float clampedScale = Math.max(0.1F, Math.min(scale, 5.0F));
            int targetWidth = (int) ((float) storedRect.right * clampedScale);
            int targetHeight = (int) ((float) storedRect.bottom * clampedScale);
            Rect baseRect = this.baseRect;
            // Shrinking below the base size on either axis is rejected and returns false. For
            // example, stored 300x400 at 0.7 gives 210x280, which is refused.
            if (targetWidth >= baseRect.right && targetHeight >= baseRect.bottom) {
                int widthDelta = targetWidth - layoutParams.width;
                int heightDelta = targetHeight - layoutParams.height;
                layoutParams.width = targetWidth;
                layoutParams.height = targetHeight;
                // The margins move by the full size change, so the right and bottom edges stay
                // fixed. For example, 300x400 at scale 1.3 becomes 390x520, and the margins drop
                // by 90 and 120.
                layoutParams.leftMargin -= widthDelta;
                layoutParams.topMargin -= heightDelta;
                this.target.setLayoutParams(layoutParams);
                this.notifyChanged();
                return true;
            }
        }

        return false;
    }

    public final void zoomView(View target, boolean zoomIn) {
        this.storeTag(target, true);
        // Steps the scale by 0.3 from the current width relative to the base width. For example, a
        // base of 300 and a width of 390 gives 1.3 + 0.3 = 1.6, which is 480 wide.
        float viewScale = ((float) target.getLayoutParams().width / (float) this.baseRect.right) + (zoomIn ? 0.3F : -0.3F);
        // Float subtraction such as 1.3 - 0.3 can land just below 1. Truncation would then give
        // one pixel under the base width, which scaleTo rejects, so the scale snaps to exactly 1.
        if (viewScale < 1.0F && (double) viewScale > 0.99D) {
            viewScale = 1.0F;
        }

        this.target = target;
        // The boolean result is discarded, so a rejected zoom leaves the view unchanged without
        // any signal.
        this.scaleTo(viewScale);
    }

    public static void dragTo(PreviewZoomController controller, int x, int y) {
        View target = controller.target;
        if (target != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
            layoutParams.leftMargin = x - controller.touchOffsetX;
            layoutParams.topMargin = y - controller.touchOffsetY;
            // Margins are clamped so the view stays inside the container. For example, a 300-wide
            // view in a 1080-wide container keeps leftMargin between 0 and 780.
            if (layoutParams.leftMargin < 0) {
                layoutParams.leftMargin = 0;
            }

            if (layoutParams.leftMargin > controller.containerWidth - layoutParams.width) {
                layoutParams.leftMargin = controller.containerWidth - layoutParams.width;
            }

            if (layoutParams.topMargin < 0) {
                layoutParams.topMargin = 0;
            }

            if (layoutParams.topMargin > controller.containerHeight - layoutParams.height) {
                layoutParams.topMargin = controller.containerHeight - layoutParams.height;
            }

            controller.target.setLayoutParams(layoutParams);
            controller.notifyChanged();
        }
    }

    public final void notifyChanged() {
        BroadcastJoinerManager layout = this.layoutState;

        try {
            ArrayList<ViewState> joinerItems = layout.joinerSlots;
            if (joinerItems != null && joinerItems.size() > 0) {
                Iterator iterator = joinerItems.iterator();

                while (iterator.hasNext()) {
                    ViewState item = (ViewState) iterator.next();
                    View target = item.rootView;
                    // Only the unselected slot whose root view is the current target is re-laid
                    // out at the bottom.
                    if (target != null && target.equals(this.target) && !item.selected) {
                        layout.layoutJoinerBottom(item);
                    }
                }

            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static boolean isAtBaseRect(PreviewZoomController controller) {
        View target = controller.target;
        if (target != null && target.getTag() != null && controller.target.getTag() instanceof Rect) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controller.target.getLayoutParams();
            Rect storedRect = (Rect) controller.target.getTag();
            // Each of the four values must be within 15 px of the stored Rect, strictly less. For
            // example, a margin of 110 against 100 passes, but 115 fails.
            if (Math.abs(layoutParams.leftMargin - storedRect.left) < 15 && Math.abs(layoutParams.topMargin - storedRect.top) < 15 && Math.abs(layoutParams.width - storedRect.right) < 15 && Math.abs(layoutParams.height - storedRect.bottom) < 15) {
                return true;
            }
        }

        return false;
    }
}
