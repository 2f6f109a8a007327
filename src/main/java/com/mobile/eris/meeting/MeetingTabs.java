/*
 * Shows the meetings screen as a ViewPager with two tabs inside the main activity's content area.
 * It wires the shared tab layout to the pager and selects the remembered tab. A single shared
 * instance keeps activeTabIndex between visits. Switching pages makes the selected fragment reload
 * its meetings.
 */
package com.mobile.eris.meeting;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.misc.ExceptionHandler;

public class MeetingTabs {

	static MeetingTabs instance = new MeetingTabs();
	int activeTabIndex=0;
    
	public static MeetingTabs getInstance() {
        return instance;
    }
	
	public void loadMeetingTabs(final MainActivity mainActivity){
		try{
			ViewPager viewPager=(ViewPager) ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.main_view_pager,R.id.main_view_pager);
			
			mainActivity.replaceContentView(viewPager,R.string.left_menu_meetings);
			// A new adapter, and so two new fragments, is created on every call.
			final MretingTabsAdapter mretingTabsAdapter=new MretingTabsAdapter(mainActivity.getSupportFragmentManager());
			
			// The listener is added before setAdapter. getItem returns the adapter's cached
			// fragment, so loadData runs on the fragment the tab actually shows.
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			    @Override
			    public void onPageSelected(int position) {
			    	MeetingTabsFragment meetingTabsFragment=(MeetingTabsFragment)mretingTabsAdapter.getItem(position);
			    	meetingTabsFragment.loadData();
			    }

				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}

			});
			
			viewPager.setAdapter(mretingTabsAdapter);
			CustomTabLayout tabLayout=mainActivity.loadCustomTablayout();
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
			tabLayout.setupWithViewPager(viewPager);
			// Selecting the saved index after setupWithViewPager also moves the pager to that
			// page.
			tabLayout.getTabAt(this.activeTabIndex).select();
			tabLayout.setVisibility(View.VISIBLE);
		}
		catch(Throwable e){
			ExceptionHandler.getInstance().handle(e);
        }
	}
}
