/*
 * Supplies the travel pager with exactly two fragments, seekers and offers, built once in the
 * constructor and titled from string resources.
 */
package com.mobile.eris.travel;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TravelTabsAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    String[] titles;

    TravelTabsFragment[] instances;

    public TravelTabsAdapter(FragmentManager fm) {
        super(fm);

        this.titles = new String[2];
        titles[0] = StringUtil.getString(R.string.travel_tab_seekers);
        titles[1] = StringUtil.getString(R.string.travel_tab_offers);

        instances = new TravelTabsFragment[2];
        instances[0] = new TravelTabsFragment();
        instances[1] = new TravelTabsFragment();
    }

    /**
     * Returns the same stored fragment for a position on every call and sets its tab index first,
     * so the fragment knows its tab before onCreateView runs; a position outside 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment frag = instances[position];
        ((TravelTabsFragment)frag).setTabIndex(position);
        return frag;
    }


    @Override
    public int getCount() {
        return instances.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles[position];
    }


}
