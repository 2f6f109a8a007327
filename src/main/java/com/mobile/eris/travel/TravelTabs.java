/*
 * Opens the travel screen as a two-tab pager. It records whether default search filters apply,
 * swaps the main content for a view pager titled with left_menu_travels, attaches a
 * TravelTabsAdapter and links the activity's custom tab layout to it. Selecting a page tells that
 * page's fragment to load its data, and any error is handed to ExceptionHandler.
 */
package com.mobile.eris.travel;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.misc.ExceptionHandler;

public class TravelTabs {

    /**
     * Tab selected after setup; it starts at 0 and nothing here changes it.
     */
    int activeTabIndex = 0;

    public static TravelTabs getInstance() {
        return instance;
    }

    static TravelTabs instance = new TravelTabs();

    public TravelTabs() {

    }

    public void loadTravelTabs(final MainActivity activity, boolean useDefaultFilters) {

        try {

            UserData.getInstance().setUseDefaultSearch(useDefaultFilters);

            ViewPager pager = (ViewPager) ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.main_view_pager, R.id.main_view_pager);

            activity.replaceContentView(pager, R.string.left_menu_travels);

            final TravelTabsAdapter adapter = new TravelTabsAdapter(activity.getSupportFragmentManager());

            // getItem returns the adapter's stored fragment for the position, so loadData runs on
            // that same fragment instance. ViewPager does not report its initial page here, so tab
            // 0's first load is done in TravelTabsFragment.onCreateView.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    ((TravelTabsFragment) adapter.getItem(position)).loadData();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            pager.setAdapter(adapter);

            CustomTabLayout tabLayout = activity.loadCustomTablayout();
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setupWithViewPager(pager);
            tabLayout.getTabAt(activeTabIndex).select();
            tabLayout.setVisibility(View.VISIBLE);

        } catch (Throwable ex) {
            ExceptionHandler.getInstance().handle(ex);
        }
    }
}
