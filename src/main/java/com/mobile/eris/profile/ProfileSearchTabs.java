/*
 * Puts profile search on the main screen. It records whether the default search applies, builds a
 * new pager adapter with three search fragments, and makes each page load its results when
 * selected. It then puts the pager into the main content area, links the custom tab layout to it
 * and selects the tab at activeTabIndex. Any failure goes to ExceptionHandler.
 */
package com.mobile.eris.profile;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.misc.ExceptionHandler;

public class ProfileSearchTabs {
    static ProfileSearchTabs instance = new ProfileSearchTabs();
    public static ProfileSearchTabs getInstance() {
        return instance;
    }

    int activeTabIndex = 0;

    public void loadSearchResults(MainActivity mainActivity,
            boolean defaultSearch) {
        try {
            UserData userData = UserData.getInstance();
            // Stored before the pager is built, so the flag is already set when any tab starts
            // loading.
            userData.setUseDefaultSearch(defaultSearch);
            ActivityStateManager stateManager = ActivityStateManager
                    .getInstance();
            BaseActivity activity = stateManager.getCurrentActivity();
            View viewPager = (ViewPager) activity.getViewFromLayout(
                    R.layout.main_view_pager, R.id.main_view_pager);
            // A new adapter is made on every call, so each search view starts with new fragments.
            final ProfileSearchAdapter adapter = new ProfileSearchAdapter(
                    mainActivity.getSupportFragmentManager());
            final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    ProfileSearchFragment profileFragment = 
                        (ProfileSearchFragment) adapter.getItem(position);                    
                    // Loads the page every time it is selected, so going back to a tab loads its
                    // results again.
                    profileFragment.loadData();
                }

                @Override
                public void onPageScrolled(int position,
                        float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            ((ViewPager) viewPager).addOnPageChangeListener(pageChangeListener); 
                    
            // The pager is placed in the content area before it gets its adapter.
            mainActivity.replaceContentView(viewPager,
                    R.string.left_menu_search);

            ((ViewPager) viewPager).setAdapter(adapter);

            CustomTabLayout ctb = mainActivity.loadCustomTablayout();
            ctb.setTabMode(TabLayout.MODE_FIXED);
            // setupWithViewPager makes the tabs from the adapter's page titles, which is why the
            // adapter is set first.
            ctb.setupWithViewPager((ViewPager) viewPager);
            // Tab 0 loads itself in onCreateView; the other tabs load only through the page
            // listener above.
            ctb.getTabAt(activeTabIndex).select();
            ctb.setVisibility(View.VISIBLE);
        }
        catch (Throwable th) {
            ExceptionHandler.getInstance().handle(th);
        }
    }
}
