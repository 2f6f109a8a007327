/*
 * Pager adapter with exactly two meeting tabs, all and accepted, each backed by its own fragment
 * that is created once per adapter and handed out again on every getItem call.
 */
package com.mobile.eris.meeting;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MretingTabsAdapter extends FragmentStatePagerAdapter{
	
	private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();
    String[] titles={StringUtil.getString(R.string.meeting_tab_all),
			StringUtil.getString(R.string.meeting_tab_accepted)};
    
    /**
     * Positions match MEETING_ALL and MEETING_ACCEPTED, so the array index becomes the fragment's
     * tab index.
     */
    MeetingTabsFragment[] instances={new MeetingTabsFragment(),new MeetingTabsFragment()};
    
    public MretingTabsAdapter(FragmentManager mfm) {
    	super(mfm);
    	
    }

    @Override
    public Fragment getItem(int mId) {
    	// Returns the cached fragment rather than a new one and sets its tab index to the
    	// position, so position 1 always loads accepted meetings.
    	MeetingTabsFragment meetingTabsFragment=instances[mId];
    	meetingTabsFragment.setTabIndex(mId);
        return meetingTabsFragment;
    }

    @Override
    public int getCount() {
        return instances.length;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
    
}
