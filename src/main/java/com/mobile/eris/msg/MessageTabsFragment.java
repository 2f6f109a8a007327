/*
 * Fragment for one message tab. It inflates a message grid or a people grid depending on its tab
 * index, and hands that grid to MessageTabsLoader to fill. Tabs 0 and 3 load on their first view
 * creation; the other tabs load when the pager selects them and calls loadData.
 */
package com.mobile.eris.msg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.ExceptionHandler;

public class MessageTabsFragment extends Fragment {

    /**
     * Set by MessageTabsAdapter.getItem; 0 to 2 are message lists, 3 and 4 are people lists.
     */
    int tabIndex;

    GridView gridView = null;

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops tabs 0 and 3 from loading again when their view is recreated; reselecting the page
     * still reloads them through loadData.
     */
    boolean fistTabLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;
        try {
            if (tabIndex == 0 ||
                    tabIndex == 1 ||
                    tabIndex == 2
                    ) {
                view = inflater.inflate(
                        R.layout.msg_grid_view, container, false);
                gridView = (GridView) view.findViewById(R.id.msg_grid_view);
            } else {
                view = inflater.inflate(
                        R.layout.people_grid_view, container, false);
                gridView = (GridView) view.findViewById(R.id.people_grid_view);
            }

            // Tab 0 is loaded here because it is shown first and may never get an onPageSelected
            // call; tab 3 is also loaded up front.
            if ((tabIndex == 0 || tabIndex == 3) && !fistTabLoaded) {
                loadData();
                fistTabLoaded = true;
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return view;
    }

    public void loadData() {
        // Before onCreateView has run, gridView is null and the call has no effect.
        if (gridView != null) {
            try {
                MessageTabsLoader messageTabsLoader = new MessageTabsLoader(gridView, tabIndex);
                messageTabsLoader.loadMessages();
            } catch (Throwable e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
    }
}
