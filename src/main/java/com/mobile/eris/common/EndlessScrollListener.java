package com.mobile.eris.common;

import android.widget.AbsListView;

/**
 * Asks its loader for the next page of recordCount rows when the list is scrolled near its end,
 * or near its top for a chat, whose older messages are above. Each scroll also reports the first
 * visible row.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	final boolean reverse;
	final int recordCount;
	int currentPage = 0;
	int previousTotalItemCount = 0;
	boolean loading = false;

	public EndlessScrollListener(boolean reverse, int recordCount) {
		this.reverse = reverse;
		this.recordCount = recordCount;
	}

	public abstract boolean onLoadMore(int pageNum, int totalItemsCount);

	public abstract void onScrollTo(int num);

	/**
	 * Back to the first page, as after a pull to refresh.
	 */
	public void resetScroller() {
		currentPage = 0;
		previousTotalItemCount = 0;
		loading = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		onScrollTo(firstVisibleItem);
		if (totalItemCount < previousTotalItemCount) {
			resetScroller();
		}
		// A load is over once more rows have arrived.
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
		}
		previousTotalItemCount = totalItemCount;
		// Only a full last page means that more rows may follow.
		boolean fullPages = totalItemCount >= (currentPage + 1) * recordCount;
		boolean nearEdge = reverse ? firstVisibleItem <= 5 : firstVisibleItem + visibleItemCount >= totalItemCount - 5;
		if (!loading && fullPages && nearEdge) {
			currentPage++;
			loading = onLoadMore(currentPage, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
