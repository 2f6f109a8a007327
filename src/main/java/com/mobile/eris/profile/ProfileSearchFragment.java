/*
 * Shows one tab of profile search results as a grid, which it passes, together with a search type
 * for the tab, to a new ProfileLoader. The first tab loads itself once when its view is created.
 * The other tabs load only when ProfileSearchTabs calls loadData as their page is selected.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.ExceptionHandler;

public class ProfileSearchFragment extends Fragment {

    int tabIndex;
    /**
     * Set after the first automatic load, so if the tab-0 view is created again on the same
     * fragment it does not load a second time.
     */
    boolean fistTabLoaded = false;

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    GridView searchGridView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(
                    R.layout.profile_grid_view, container, false);
            
            searchGridView = (GridView) view
                    .findViewById(R.id.profile_grid_view);
            if (tabIndex == 0 && !fistTabLoaded) {               
                loadData();
                fistTabLoaded = true;
            }
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return view;
    }
    public void loadData() {
        // Does nothing before onCreateView has set the grid, so a call made earlier loads nothing.
        if (searchGridView != null) {
            try {

                new ProfileLoader(searchGridView,
                        getSearchType(tabIndex))
                        .loadProfiles();
            }
            catch (Throwable e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
    }

    // Maps the tab position to the search type sent to the loader
    private int getSearchType(int tabIndex) {
        // Tabs 0 and 1 keep their numbers, tab 2 becomes search type 3, and any other index is
        // passed through unchanged, so 4 stays 4.
        if (tabIndex == 0) {
            return 0;
        }
        else if (tabIndex == 1) {
            return 1;
        }
        else if (tabIndex == 2) {
            return 3;
        }
        return tabIndex;
    }

}
