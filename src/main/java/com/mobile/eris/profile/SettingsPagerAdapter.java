/*
 * Supplies pager pages from two parallel lists filled by addFragment. The fragment and the title
 * at the same position belong together, and getCount follows the fragment list.
 */
package com.mobile.eris.profile;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class SettingsPagerAdapter extends FragmentPagerAdapter {

    public final ArrayList fragments = new ArrayList();

    public final ArrayList titles = new ArrayList();

    public SettingsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adding to both lists in one call keeps them the same length, and positions follow the order
     * of the calls.
     */
    public final void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    public int getCount() {
        return this.fragments.size();
    }

    /**
     * A position at or past getCount throws IndexOutOfBoundsException from ArrayList.
     */
    public Fragment getItem(int position) {
        return (Fragment)this.fragments.get(position);
    }

    public CharSequence getPageTitle(int position) {
        return (CharSequence)this.titles.get(position);
    }
}
