/*
 * Fragment that shows a grid of profiles for one tab and loads it through ProfileSearchTask. The
 * view is inflated once and reused on later onCreateView calls. A load starts when the fragment
 * becomes visible to the user. If that happens before the view exists, pendingLoad defers the load
 * to onViewCreated. refreshGrid creates the loader lazily, resets its paging and loads page 0. It
 * fetches the person list only while the session is active.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import app.base2.SessionState;
import app.util.AppGlobals.ErrorLogger;

import com.mobile.android.eris.R;

public class ProfileGridFragment extends Fragment {
    public boolean pendingLoad = false;
    public GridView gridView = null;
    public View rootView = null;
    public ProfileSearchTask gridLoader = null;
    /**
     * Set by the code that creates the fragment; read only when the loader is first built, to pick
     * its search type.
     */
    public int tabType;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Reusing rootView keeps the same grid, and so the same loader target, when the view
            // is requested again.
            if (this.rootView == null) {
                View r0 = inflater.inflate(R.layout.profile_grid_view, container, false);
                this.rootView = r0;
                this.gridView = (GridView) r0.findViewById(R.id.profile_grid_view);
            }
        } catch (Throwable ex) {
            ErrorLogger.instance.reportSafely(ex, true);
        }
        return this.rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            if (this.pendingLoad) {
                refreshGrid();
                this.pendingLoad = false;
            }
        } catch (Throwable ex) {
            ErrorLogger.instance.reportSafely(ex, true);
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Visible but with no view yet: the load is remembered and run from onViewCreated.
            if (this.rootView != null) {
                refreshGrid();
                return;
            }
            this.pendingLoad = true;
        }
    }

    public final void refreshGrid() {
        if (this.gridView != null) {
            SessionState sessionState = SessionState.DEFAULT;
            // Nothing loads without an account or when the account is refunded.
            if (sessionState.account != null && !sessionState.account.isRefunded()) {
                try {
                    // The loader is built once and reused, so a tabType change after the first
                    // refresh has no effect.
                    if (this.gridLoader == null) {
                        // Tabs 2 and 3 map to search types 3 and 4; other tabs pass through unchanged.
                        this.gridLoader = new ProfileSearchTask(this.gridView, this.tabType == 0 ? 0 : this.tabType == 1 ? 1 : this.tabType == 2 ? 3 : this.tabType == 3 ? 4 : this.tabType);
                    }
                    this.gridLoader.storiesOpened = false;
                    this.gridLoader.resetPaging();
                    // The search type is read before loadPage(0) and passed as a string to
                    // fetchList.
                    int lastSearchType = this.gridLoader.searchType;
                    this.gridLoader.loadPage(0);
                    if (sessionState.isActive) {
                        this.gridLoader.fetchList("personlist", String.valueOf(lastSearchType), null);
                    }
                } catch (Throwable ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
            }
        }
    }
}
