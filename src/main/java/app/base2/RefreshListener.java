/*
 * Handles a swipe-to-refresh gesture by resetting the grid controller's paging state, reloading
 * page 0 and then hiding the refresh spinner.
 */
package app.base2;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.CrashReporter;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final BaseGridController controller;
    public final SwipeRefreshLayout refreshLayout;

    public RefreshListener(BaseGridController baseGridController, SwipeRefreshLayout swipeRefreshLayout) {
        this.controller = baseGridController;
        this.refreshLayout = swipeRefreshLayout;
    }

    @Override
    public final void onRefresh() {
        BaseGridController baseGridController = this.controller;
        try {
            ScrollLoadListener scrollLoadListener = baseGridController.scrollListener;
            // Zeroing pageCount and needsLoad makes the scroll listener count its next 50-item
            // threshold from the first page.
            scrollLoadListener.pageCount = 0;
            scrollLoadListener.needsLoad = false;
            baseGridController.page = 0;
            baseGridController.loadPage(0);
            // Reached only when loadPage returns normally.
            this.refreshLayout.setRefreshing(false);
        } catch (Throwable error) {
            CrashReporter.instance.reportSafely(error, true);
        }
    }
}
