/*
 * Builds the live-streams screen as a ViewPager of BroadcastFragment pages tied to a fixed-mode
 * tab bar, loading a page's data when it is selected. The singleton remembers the last selected
 * fragment so that refreshBroadcastList can reload it, plus the index of the tab to open and a
 * loader reference set by callers.
 */
package com.mobile.eris.broadcast;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.misc.ExceptionHandler;

public class BroadcastTabs {
	static BroadcastTabs instance = new BroadcastTabs();
	public static BroadcastTabs getInstance() {
		return instance;
	}
	

	BroadcastFragment fragment = null;
	int activeTabIndex = 0;
	
	BroadcastLoader activeBroadcastLoader;
	
	public BroadcastLoader getActiveBroadcastLoader() {
		return activeBroadcastLoader;
	}

	public void setActiveBroadcastLoader(BroadcastLoader activeBroadcastLoader) {
		this.activeBroadcastLoader = activeBroadcastLoader;
	}

	public void loadResults(final MainActivity currentActivity) {
		try {
			final ViewPager pager = ((ViewPager)currentActivity.getViewFromLayout(R.layout.main_view_pager, R.id.main_view_pager));
			final BroadcastAdapter broadcastAdapter = new BroadcastAdapter(currentActivity.getSupportFragmentManager());
			
			// The listener is added before the adapter and the tab selection, so selecting the
			// start tab can trigger loadData through it.
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					fragment = ((BroadcastFragment)broadcastAdapter.getItem(position));
					fragment.loadData();
				}
				@Override
				public void onPageScrollStateChanged(int state) {}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			});
			currentActivity.replaceContentView(pager, R.string.left_menu_live_streams);
			
			pager.setAdapter(broadcastAdapter);
			
			CustomTabLayout tabs = currentActivity.loadCustomTablayout();
			tabs.setTabMode(TabLayout.MODE_FIXED);
			tabs.setupWithViewPager(pager);
			
	        // Opens on activeTabIndex (0 by default); an out-of-range index makes getTabAt return
	        // null, and the resulting exception is caught below.
	        TabLayout.Tab tab = tabs.getTabAt(activeTabIndex);
	        tab.select();
	        
			tabs.setVisibility(View.VISIBLE);
		}
		catch (Throwable ex) {
			ExceptionHandler.getInstance().handle(ex);
		}
	}
	
	/**
	 * Reloads only the fragment last picked in onPageSelected; before any selection it does
	 * nothing.
	 */
	public void refreshBroadcastList() {
		if(fragment != null) {
			fragment.loadData();
		}
	}
}
