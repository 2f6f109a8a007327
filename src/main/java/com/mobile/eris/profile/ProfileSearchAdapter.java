package com.mobile.eris.profile;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Three fixed search tabs; titles and instances share the same index order.
 */
public class ProfileSearchAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    String[] titles = { StringUtil.getString(R.string.search_tab_all),
            StringUtil.getString(R.string.search_tab_near),
            StringUtil.getString(R.string.search_tab_new) };
    /**
     * Created once per adapter and replaced by any fragment the pager restores in instantiateItem.
     * getItem returns the same objects each time, so ProfileSearchTabs can call getItem to reach
     * the fragment the pager holds.
     */
    ProfileSearchFragment instances[] = { new ProfileSearchFragment(),
            new ProfileSearchFragment(), new ProfileSearchFragment() };

    public ProfileSearchAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        ProfileSearchFragment fragment = instances[position];
        // Set on every fetch, before the fragment's view exists, so onCreateView sees the right
        // index.
        fragment.setTabIndex(position);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        instances[position] = (ProfileSearchFragment) item;
        return item;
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
