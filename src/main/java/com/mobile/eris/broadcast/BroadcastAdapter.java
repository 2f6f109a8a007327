/*
 * Supplies a pager with four broadcast tabs, each backed by one BroadcastFragment that is built
 * with the adapter and told its tab position whenever the pager asks for it, with tab titles read
 * from string resources in the same order.
 */
package com.mobile.eris.broadcast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BroadcastAdapter extends FragmentStatePagerAdapter {

    /**
     * The order here must match instances: index 0 titles the first fragment, index 1 the second,
     * and so on.
     */
    String[] titles = new String[]{
            StringUtil.getString(R.string.broadcast_tabs_all),
            StringUtil.getString(R.string.broadcast_tabs_girls),
            StringUtil.getString(R.string.broadcast_tabs_guys),
            StringUtil.getString(R.string.broadcast_tabs_groups)};

    /**
     * One fragment per tab, built eagerly; getItem hands back the same instance for a position
     * each time rather than creating a new one, so getCount is 4.
     */
    BroadcastFragment[] instances = new BroadcastFragment[]{new BroadcastFragment(), new BroadcastFragment(),
            new BroadcastFragment(), new BroadcastFragment()};

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public BroadcastAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        BroadcastFragment bf = instances[position];
        bf.setTabIndex(position);
        return bf;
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
