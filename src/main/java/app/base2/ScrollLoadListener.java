/*
 * Drives page-by-page loading and bottom-bar sliding for a grid owned by a BaseGridController. On
 * each scroll it compares the item count with the pages already counted to decide whether another
 * 50-item page is due. It then calls the owner's loadPage with the next page number, near the end
 * for normal lists or near the top when inverted. For a ScrollGridView it also tracks the scroll
 * direction and slides the controller's static bottom bar out of view or back, and
 * VisibilityAnimatorListener finishes each slide. RefreshListener resets pageCount and needsLoad
 * when the grid is reloaded.
 */
package app.base2;

import android.view.View;
import android.widget.AbsListView;

import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.eris.custom.AnimatorBuilder;
import com.mobile.eris.custom.ScrollGridView;

public final class ScrollLoadListener implements AbsListView.OnScrollListener {
    public final boolean isHeaderScroll;
    public final boolean isInverted;
    /**
     * Last vertical scroll offset seen; it is used only to tell the scroll direction.
     */
    public int lastOffset;
    public boolean needsLoad;
    public final BaseGridController owner;
    public int pageCount;
    public boolean scrollingUp;
    public int scrollPosition;
    /**
     * When above zero, it replaces totalItemCount as the position measured against counted pages.
     * It starts at 0 and nothing in this class changes it.
     */
    public int scrollOffset;

    public ScrollLoadListener(BaseGridController baseGridController, boolean inverted, boolean headerScroll) {
        this.owner = baseGridController;
        this.isHeaderScroll = headerScroll;
        this.pageCount = 0;
        this.needsLoad = false;
        this.scrollOffset = 0;
        this.lastOffset = 0;
        this.scrollingUp = true;
        this.isInverted = inverted;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int offset = this.scrollOffset;
        if (offset > 0) {
            this.scrollPosition = offset;
        } else {
            this.scrollPosition = totalItemCount;
        }
        // Pages hold 50 items; a new page is requested once a full page more is available.
        int loadedCount = this.pageCount * 50;
        int position = this.scrollPosition;
        // A position below what pageCount accounts for means fewer items than the counted pages,
        // so paging restarts from zero.
        if (position < loadedCount) {
            this.needsLoad = false;
            this.pageCount = 0;
        }
        if (position > loadedCount) {
            // Example: pageCount 1 (50 counted) and 100 items leave a gap of 50, so a load is due.
            // If page 1 had returned only 30 items, 80 - 50 = 30 stays below 50 and loading stops.
            // A position exactly equal to the counted total leaves needsLoad unchanged.
            this.needsLoad = position - loadedCount >= 50;
        }
        boolean inverted = this.isInverted;
        BaseGridController baseGridController = this.owner;
        if (inverted) {
            // Inverted lists fetch at the top: a load fires once the first visible item is within
            // positions 0 to 5 and at least one full page is present.
            if (this.needsLoad && firstVisibleItem <= 5 && totalItemCount >= 50) {
                // pageCount is raised before the call so that loadPage receives the next page
                // number. needsLoad is cleared afterward even if the call threw.
                this.pageCount++;
                try {
                    baseGridController.loadPage(this.pageCount);
                } catch (Throwable error) {
                    CrashReporter.instance.reportSafely(error, true);
                }
                this.needsLoad = false;
            }
        } else if (this.needsLoad && firstVisibleItem + visibleItemCount >= Math.abs(totalItemCount - 5)) {
            this.pageCount++;
            try {
                baseGridController.loadPage(this.pageCount);
            } catch (Throwable error) {
                CrashReporter.instance.reportSafely(error, true);
            }
            this.needsLoad = false;
        }
        if (absListView instanceof ScrollGridView) {
            ScrollGridView scrollGridView = (ScrollGridView) absListView;
            if (scrollGridView.getChildCount() > 0) {
                int computeVerticalScrollOffset = scrollGridView.computeVerticalScrollOffset();
                int previousOffset = this.lastOffset;
                if (computeVerticalScrollOffset != previousOffset) {
                    // A falling or unchanged offset counts as moving up. The direction changes
                    // only when the offset actually moves, so it begins as up.
                    this.scrollingUp = computeVerticalScrollOffset - previousOffset <= 0;
                    this.lastOffset = computeVerticalScrollOffset;
                }
                boolean movingUp = this.scrollingUp;
                if (!this.isHeaderScroll) {
                    baseGridController.getClass();
                    try {
                        View view = BaseGridController.bottomBar;
                        // bottomBarShown is set true while a slide runs and cleared by
                        // VisibilityAnimatorListener when the slide ends, so no new slide starts
                        // halfway through another.
                        if (view != null && !BaseGridController.bottomBarShown) {
                            if (movingUp) {
                                if (view.getVisibility() == View.GONE) {
                                    BaseGridController.bottomBar.setVisibility(View.VISIBLE);
                                    float computeBottomBarY = BaseGridController.computeBottomBarY(BaseGridController.bottomBar);
                                    BaseGridController.bottomBarShown = true;
                                    AnimatorBuilder animatorBuilder = new AnimatorBuilder(BaseGridController.bottomBar);
                                    animatorBuilder.addPropertyValue(View.Y, computeBottomBarY);
                                    animatorBuilder.addListener(new VisibilityAnimatorListener(0));
                                    animatorBuilder.setDuration(400L);
                                    animatorBuilder.start();
                                }
                            } else if (view.getVisibility() == View.VISIBLE) {
                                BaseGridController.bottomBarShown = true;
                                BaseGridController.saveBarPositions();
                                AnimatorBuilder animatorBuilder2 = new AnimatorBuilder(BaseGridController.bottomBar);
                                float screenHeight = AppUtils.getScreenSize(BaseGridController.bottomBar.getContext()).y;
                                // Moving the bar's Y to the screen height places it just below the
                                // visible area; the mode 1 listener then sets it GONE.
                                animatorBuilder2.addPropertyValue(View.Y, screenHeight);
                                animatorBuilder2.addListener(new VisibilityAnimatorListener(1));
                                animatorBuilder2.setDuration(400L);
                                animatorBuilder2.start();
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                }
            }
        }
        // The second argument is one past the last visible position.
        baseGridController.onScrolled(firstVisibleItem, visibleItemCount + firstVisibleItem);
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.owner.onScrollStateChanged(scrollState);
    }
}
