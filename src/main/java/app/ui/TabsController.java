/*
 * Holds the single shared TabsController, which wires the main messages ViewPager to its tab strip
 * and tracks the TabFragment on show. setupTabs builds the pager with a mode 0 TabPagerAdapter and
 * sets currentFragment to the first page. TabPageListener updates currentFragment on each page
 * selection, and notifyOnUiThread uses it to post an update to that fragment's list adapter.
 */
package app.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;

import app.audio.transcode.ActionRunnable;
import app.base2.ActivityStack;
import app.call.UiTaskRunnable;
import app.util.CallbackTask;
import app.util.CrashReporter;

public final class TabsController {
    public static final TabsController instance;
    public TabFragment currentFragment;

    static {
        TabsController tabsController = new TabsController();
        tabsController.currentFragment = null;
        instance = tabsController;
    }

    /**
     * This does nothing unless the current fragment has a GameMode whose adapter is set. The
     * update then runs on the adapter's activity UI thread as an ActionRunnable built with code 2,
     * the id and the action.
     */
    public final void notifyOnUiThread(String action, Long id) {
        TabFragment fragment = currentFragment;
        if (fragment != null && fragment.gridAdapter != null && (ListGridAdapter) fragment.gridAdapter.adapter != null) {
            ((ListGridAdapter) fragment.gridAdapter.adapter).getClass();
            try {
                ActionRunnable runnable = new ActionRunnable((ListGridAdapter) fragment.gridAdapter.adapter, 2, id, action);
                ((ListGridAdapter) fragment.gridAdapter.adapter).activity.runOnUiThread(runnable);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    public final void setupTabs(MainActivity activity) {
        try {
            com.mobile.eris.activity.BaseActivity activityStack = ActivityStack.getTopActivity();
            ViewPager viewPager = (ViewPager) activityStack.getViewFromLayout(R.layout.main_view_pager, R.id.main_view_pager);
            activity.showContent(viewPager, R.string.left_menu_messages);
            TabPagerAdapter pagerAdapter = new TabPagerAdapter(activity.getSupportFragmentManager(), 0);
            // The listener and the pager share this adapter, so the listener's getItem returns the
            // same fragment objects the pager shows.
            TabPageListener listener = new TabPageListener(this, pagerAdapter);
            viewPager.addOnPageChangeListener(listener);
            viewPager.setAdapter(pagerAdapter);
            CustomTabLayout tabLayout = (CustomTabLayout) activity.findViewById(R.id.main_page_tabs);
            if ("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
                tabLayout.setTabMode(1);
            } else {
                tabLayout.setTabMode(2);
            }
            tabLayout.post(new UiTaskRunnable(tabLayout, 9));
            tabLayout.setupWithViewPager(viewPager);
            // This is set directly so that currentFragment names the first page before any
            // selection change is reported; getItem(0) also assigns that page's tabIndex.
            currentFragment = (TabFragment) pagerAdapter.getItem(0);
            tabLayout.getTabAt(0).select();
            tabLayout.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
