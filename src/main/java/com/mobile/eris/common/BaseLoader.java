/*
 * Base for paged list loaders that bind a ListAdapter to a GridView and fetch pages of recordCount
 * items through the subclass's loadData. initLoader sets up the adapter and an
 * EndlessScrollListener that calls loadData with the next page number. It also adds long-press row
 * selection for most adapter types and pull-to-refresh when the grid's direct parent is a
 * SwipeRefreshLayout, then pads the grid under MainActivity's bottom bar. Subclasses must set
 * listAdapter before initLoader. If they don't, setup stops at its first line and the error goes
 * to ExceptionHandler, like every other error here.
 */
package com.mobile.eris.common;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcastListAdapter;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.msg.ChatListAdapter;
import com.mobile.eris.profile.ProfileListAdapter;
import com.mobile.eris.travel.TravelListAdapter;

public abstract class BaseLoader {

    /**
     * Page size, used both in the pagination query string and as the EndlessScrollListener
     * threshold.
     */
    public static final int recordCount = 50;
    /**
     * Of the code here, only the refresh handler writes this, resetting it to 0; getPaginationUrl
     * reads it.
     */
    protected int currentPage = 0;
    protected ListAdapter listAdapter = null;
    EndlessScrollListener scrollListener = null;

    public abstract void loadData(int pageNum) throws Exception;

    /**
     * Example: with currentPage 2 this returns "page=2&recordCount=50"; there is no leading '?' or
     * '&', so callers must add the separator.
     */
    protected String getPaginationUrl() {
        return "page=" + String.valueOf(currentPage) + "&recordCount=" + String.valueOf(recordCount);
    }

    /**
     * Hook for subclasses, empty by default, called from the scroll listener's onScrollTo.
     */
    public void scrolledToItem(int num) {
    }

    /**
     * Null until initLoader has run.
     */
    public EndlessScrollListener getScrollListener() {
        return scrollListener;
    }

    private void prepareGridView(GridView gridView) {
        try {
            BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
            // The class comparison is by exact name, so a subclass of MainActivity does not get
            // the bottom-bar padding or the scrolling reset.
            if (ActivityUtil.getInstance().getMainActivity() != null && currentActivity != null && MainActivity.class.getName().equals(currentActivity.getClass().getName())) {
                int height = ActivityUtil.getInstance().getMainActivity().getBottomBarHeight();
                // Bottom padding lets the last rows scroll clear of the bar, and
                // setClipToPadding(false) lets rows draw through the padded area while scrolling.
                if (height > 0) {
                    gridView.setPadding(0, 0, 0, height);
                    gridView.setClipToPadding(false);
                }
                ActivityUtil.getInstance().getMainActivity().resetScrolling();
            }
            //Enable nested scrolling, through ViewCompat on versions below Android 5
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                gridView.setNestedScrollingEnabled(true);
            }
            else {
                ViewCompat.setNestedScrollingEnabled(gridView, true);
            }
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    private void defineSwipeRefresh (GridView gridView) {
        // Only an immediate parent whose class is exactly SwipeRefreshLayout gets a refresh
        // handler; any other parent leaves the grid without pull-to-refresh.
        if (gridView.getParent() == null || !(gridView.getParent().getClass().getName().equals(SwipeRefreshLayout.class.getName()))) {
            return;
        }
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) gridView.getParent();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // The scroller is reset before page 0 is reloaded so endless paging counts
                    // again from the top. scrollListener is assigned in initLoader before this
                    // handler is defined.
                    scrollListener.resetScroller();
                    currentPage = 0;
                    loadData(currentPage);
                    swipeRefreshLayout.setRefreshing(false);
                }
                catch (Throwable e) {
                    ExceptionHandler.getInstance().handle(e);
                }
            }
        });
    }

    public void initLoader(final GridView gridView) {
        try {
            gridView.setAdapter(listAdapter);
            // Chat adapters are detected by exact class name and get the chat variant of the
            // scroll listener.
            boolean isChat = listAdapter.getClass().getName().equals(ChatListAdapter.class.getName());
            scrollListener = new EndlessScrollListener(isChat, recordCount) {
                @Override
                public boolean onLoadMore(int pageNum, int totalItemsCount) {
                    try {
                        // onLoadMore reports true even when loadData throws, because the error is
                        // only handed to ExceptionHandler.
                        loadData(pageNum);
                    } catch (Throwable e) {
                        ExceptionHandler.getInstance().handle(e);
                    }
                    return true;
                }

                @Override
                public void onScrollTo(int num) {
                    scrolledToItem(num);
                }
            };
            gridView.setOnScrollListener(scrollListener);

            // Profile, travel and broadcast adapters get neither a toolbar manager nor long-press
            // selection; every other adapter gets a new ToolBarManager initialised with this
            // adapter and loader.
            if (!(listAdapter.getClass().getName().equals(ProfileListAdapter.class.getName())) &&
                    !(listAdapter.getClass().getName().equals(TravelListAdapter.class.getName())) &&
                    !(listAdapter.getClass().getName().equals(BroadcastListAdapter.class.getName()))) {
                listAdapter.setToolBarManager(new ToolBarManager());
                listAdapter.getToolBarManager().initToolBar(listAdapter, this);
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // The main delegator's active toolbar manager is switched to this list's
                        // manager before the row is selected, so toolbar actions apply to this
                        // list.
                        ActivityUtil.getInstance().getMainActivity().getDelegator().setToolBarManager(listAdapter.getToolBarManager());
                        // Rows tagged "no-row-select" under the chat_ads_layout key are not
                        // selected, but the long press is still consumed by returning true.
                        if (!"no-row-select".equals(view.getTag(R.id.chat_ads_layout))) {
                            listAdapter.getToolBarManager().selectRow(view, position);
                        }
                        return true;
                    }
                });
            }
            // This must come after scrollListener is assigned above, because the refresh handler
            // calls resetScroller on it.
            defineSwipeRefresh(gridView);
            prepareGridView(gridView);
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }
}
