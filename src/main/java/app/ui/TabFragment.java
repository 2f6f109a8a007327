/*
 * A message-list page in a ViewPager that loads its grid only when the page becomes visible.
 * onCreateView inflates one of two grid layouts once and caches it. setUserVisibleHint either
 * loads at once or sets loadPending, so that onViewCreated loads once the view exists. loadItems
 * builds a GameMode over the grid on first use and requests the list that matches tabIndex.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.mobile.android.eris.R;

import app.util.CrashReporter;

public class TabFragment extends Fragment {
    /**
     * TabPagerAdapter sets this before the view is created; it decides both the layout and which
     * list is requested.
     */
    public int tabIndex;
    public GameMode gridAdapter;
    public GridView gridView = null;
    public boolean loadPending = false;
    public View rootView = null;

    public final void loadItems() {
        if (this.gridView != null) {
            try {
                if (this.gridAdapter == null) {
                    this.gridAdapter = new GameMode(this.gridView, this.tabIndex);
                }
                GameMode data = this.gridAdapter;
                // Every load starts again from page 0 rather than appending.
                data.reset();
                data.setPage(0);
                final int j = data.tabIndex;
                // Indices 0, 1, 2, 5 and followingTab request the message list, and blockedTab
                // requests the friend list. Any other index requests nothing.
                if (j != 0 && j != 1 && j != 2 && j != GameMode.followingTab && j != 5) {
                    if (j == GameMode.blockedTab) {
                        data.loadList("friendlist", String.valueOf(j), null);
                    }
                } else {
                    data.loadList("msglist", String.valueOf(j), null);
                }
            } catch (Throwable th) {
                CrashReporter.instance.reportSafely(th, true);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The view is inflated only once per instance and later calls return the cached view.
            // If inflation throws, the return is null, or an earlier view if one was cached.
            if (this.rootView == null) {
                final int j = this.tabIndex;
                if (j != 0 && j != 1 && j != 2 && j != GameMode.followingTab && j != 5) {
                    View inflate = inflater.inflate(R.layout.people_grid_view, container, false);
                    this.rootView = inflate;
                    this.gridView = (GridView) inflate.findViewById(R.id.people_grid_view);
                } else {
                    View inflate2 = inflater.inflate(R.layout.msg_grid_view, container, false);
                    this.rootView = inflate2;
                    this.gridView = (GridView) inflate2.findViewById(R.id.msg_grid_view);
                }
            }
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
        return this.rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.loadPending) {
            loadItems();
            this.loadPending = false;
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (this.rootView != null) {
                loadItems();
            } else {
                // The view does not exist yet, so loading waits for onViewCreated.
                this.loadPending = true;
            }
        }
    }
}
