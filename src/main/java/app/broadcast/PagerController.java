/*
 * Keeps one shared instance that builds the live broadcast tab pager and loads the broadcast list
 * for the selected tab. setupPager must run first: it creates the TabPagerAdapter that loadList
 * reads, resets the position to the first tab, and wires up a page change listener, the content
 * view and the tab layout. loadList takes the fragment at the current position, creates its list
 * controller on first use, resets it to page 0 and asks the main activity's image loader to fetch
 * it. Errors in either method go to the crash reporter and are not thrown.
 */
package app.broadcast;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;

import app.storage.ImageLoader;
import app.ui.TabPagerAdapter;
import app.util.CallbackTask;
import app.util.CrashReporter;

/* Live broadcast controller */
public final class PagerController {
	public TabPagerAdapter adapter;
	public BroadcastListController listController;
	// Singleton
	public static final PagerController instance;
	/**
	 * Index of the selected tab, and loadList ignores values outside the pages array.
	 */
	public int position;

	// Static constructor
	static {
		PagerController controller = new PagerController();
		controller.position = 0;
		instance = controller;
	}

    /* Load broadcast list for the current page */
	public final void loadList(boolean showLoading, boolean allowCache, boolean reset, boolean loadFromClear) {
		TabPagerAdapter pagerAdapter = adapter;
		// Does nothing before setupPager has made the adapter, or when position is out of range,
		// for example position 3 with three pages.
		if ((pagerAdapter != null)
			&& (position >= 0)
			&& (position < ((BroadcastListFragment[]) pagerAdapter.pages).length)) {
			final BroadcastListFragment fragment = (BroadcastListFragment) pagerAdapter.getItem(position);
			try {
				if (fragment.adapter == null)
					fragment.adapter = new BroadcastListController(fragment.gridView, BroadcastListFragment.mapBroadcastType(fragment.mode));

				// Begin list loading
				BroadcastListController gridAdapter = fragment.adapter;
				// Clears the static isPlaying flag, which all list controllers share, before each
				// load.
				BroadcastListController.isPlaying = false;
				gridAdapter.page = 0;
				((ImageLoader) MainActivity.instance.imageLoader).fetchPage(gridAdapter, 88, true, showLoading, allowCache, reset, loadFromClear);
			} catch (Throwable t) {
				CrashReporter.instance.reportSafely(t, true);
			}
		}
	}

    /* Initialize live broadcast list page */
    public final void setupPager(MainActivity activity) {
        try {
            // Reset current page
            position = 0;

            // Setup page views
            ViewPager viewPager = (ViewPager) activity.getViewFromLayout(R.layout.main_view_pager, R.id.main_view_pager);
            adapter = new TabPagerAdapter(activity.getSupportFragmentManager(), 1);

            // Listen for page changes
            viewPager.addOnPageChangeListener(new PageChangeListener(this));

            activity.showContent(viewPager, R.string.broadcast_live_title);

            // Setup tab page layout
            viewPager.setAdapter(adapter);
            CustomTabLayout tabLayout = (CustomTabLayout) activity.findViewById(R.id.main_page_tabs);
            // Fixed tab mode is used only when the running package matches this literal id, and
            // auto mode is used otherwise.
            if ("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName()))
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            else
                tabLayout.setTabMode(TabLayout.MODE_AUTO);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(position).select();
            tabLayout.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
}
