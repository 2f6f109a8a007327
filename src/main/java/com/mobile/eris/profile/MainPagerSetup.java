/*
 * Builds the two-page tab pager of MainActivity. It stores the start flag in the shared session
 * state and takes the ViewPager from a layout. It then attaches a TabPagerAdapter and a listener
 * that ignores page events, binds the CustomTabLayout to the pager and selects the first tab. Any
 * failure is reported instead of thrown.
 */
package com.mobile.eris.profile;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.base2.SessionState;
import app.ui.TabPagerAdapter;
import app.util.AppGlobals.ErrorLogger;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;

public abstract class MainPagerSetup {
    public static void setupMainPager(MainActivity activity, boolean isStart) {
        try {
            // ProfileGridFragment.refreshGrid reads this flag to decide whether to fetch the
            // person list after loading page 0.
            SessionState.DEFAULT.isActive = isStart;
            ViewPager pager = (ViewPager) activity.getViewFromLayout(Integer.valueOf(R.layout.main_view_pager), Integer.valueOf(R.id.main_view_pager));
            TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager(), 2);
            pager.addOnPageChangeListener(new NoOpPageChangeListener());
            activity.setPageTitle(pager, R.string.left_menu_search);
            pager.setAdapter(adapter);
            CustomTabLayout tabs = (CustomTabLayout) activity.findViewById(R.id.main_page_tabs);
            tabs.setTabMode(1);
            tabs.post(new ProfileRunnable(tabs, 5));
            // Binding comes after setAdapter so the tabs are built from the adapter's pages, and
            // tab 0 is selected only once those tabs exist.
            tabs.setupWithViewPager(pager);
            tabs.getTabAt(0).select();
            tabs.setVisibility(View.VISIBLE);
        } catch (Throwable ex) {
            ErrorLogger.instance.reportSafely(ex, true);
        }
    }
}
