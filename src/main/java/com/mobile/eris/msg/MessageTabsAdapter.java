/*
 * Pager adapter for five message tabs. It returns a fixed set of MessageTabsFragment objects and
 * labels them with matching localized titles. getItem stamps each fragment with its position, and
 * the fragment uses that to decide which grid to show and what to load.
 */
package com.mobile.eris.msg;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageTabsAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    /**
     * Title order must match the fragment order: all, online, chat, interests, blocked.
     */
    String[] titles = {
            StringUtil.getString(R.string.message_tab_all),
            StringUtil.getString(R.string.message_tab_online),
            StringUtil.getString(R.string.message_tab_chat),
            StringUtil.getString(R.string.message_tab_interests),
            StringUtil.getString(R.string.message_tab_blocked)
    };

    /**
     * Fragments are created once per adapter and handed out again on every getItem call.
     */
    MessageTabsFragment[] instances = new MessageTabsFragment[] {
        new MessageTabsFragment(), new MessageTabsFragment(),
            new MessageTabsFragment(), new MessageTabsFragment(), new MessageTabsFragment()
    };

    public MessageTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        MessageTabsFragment messageTabsFragment = instances[position];
        // The tab index is set before the pager creates the fragment's view, because onCreateView
        // relies on it.
        messageTabsFragment.setTabIndex(position);
        return messageTabsFragment;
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
