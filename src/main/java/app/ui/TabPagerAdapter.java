/*
 * Supplies pages and titles for a tabbed ViewPager from one of three sets chosen by mode: 1 gives
 * broadcast lists, 2 gives profile grids, and any other value gives message TabFragments. The
 * constructor builds a fixed fragment array and a matching titles array. It uses fewer tabs and
 * different title styling when the running app's package name equals the one checked. getItem
 * returns the fragment at a position after writing its tab or mode index, and instantiateItem
 * repeats that for pages restored from saved state. For message tabs, pager positions map to list
 * indices partly through static GameMode fields that the constructor may set.
 */
package app.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.profile.ProfileGridFragment;

import java.util.ArrayList;

import app.broadcast.BroadcastListFragment;
import app.util.AppUtils;
import app.util.CallbackTask;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The casts in getCount and getItem rely on mode being 0, 1 or 2, the values for which the
     * constructor built a matching array type.
     */
    public final int mode;
    public final String[] titles;
    /**
     * Its runtime type is BroadcastListFragment[], ProfileGridFragment[] or TabFragment[]
     * depending on mode. In every branch its length equals that of titles.
     */
    public final Fragment[] pages;

    public TabPagerAdapter(FragmentManager fm, int mode) {
        super(fm);
        this.mode = mode;
        switch (mode) {
            case 1: {
                new ArrayList<>();
                new ArrayList<>();
                // Broadcast tabs: the checked package gets four tabs with uppercased titles, and
                // any other package gets eight tabs, including a literal VS tab.
                if ("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
                    this.titles = new String[]{
                            AppUtils.getString(R.string.broadcast_tabs_all).toUpperCase(),
                            AppUtils.getString(R.string.broadcast_tabs_girls).toUpperCase(),
                            AppUtils.getString(R.string.broadcast_tabs_guys).toUpperCase(),
                            AppUtils.getString(R.string.broadcast_tabs_groups).toUpperCase()};

                    this.pages = new BroadcastListFragment[]{
                            new BroadcastListFragment(),
                            new BroadcastListFragment(),
                            new BroadcastListFragment(),
                            new BroadcastListFragment()};
                } else {
                    this.titles = new String[]{
                            AppUtils.getString(R.string.livetabs_title_trending),
                            AppUtils.getString(R.string.livetabs_title_foryou),
                            AppUtils.getString(R.string.livetabs_title_nearby),
                            AppUtils.getString(R.string.livetabs_title_following),
                            AppUtils.getString(R.string.broadcast_games_title),
                            "VS",
                            AppUtils.getString(R.string.livetabs_title_groups),
                            AppUtils.getString(R.string.livetabs_title_new)};

                    this.pages = new BroadcastListFragment[]{
                            new BroadcastListFragment(),
                            new BroadcastListFragment(),
                            new BroadcastListFragment(),
                            new BroadcastListFragment(),
                            new BroadcastListFragment(),
                            new BroadcastListFragment(),
                            new BroadcastListFragment(),
                            new BroadcastListFragment()};
                }
                break;
            }
            case 2: {
                new ArrayList<>();
                new ArrayList<>();
                if ("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
                    this.titles = new String[]{
                            AppUtils.getString(R.string.search_tab_all),
                            AppUtils.getString(R.string.search_tab_near),
                            AppUtils.getString(R.string.search_tab_new)};

                    this.pages = new ProfileGridFragment[]{
                            new ProfileGridFragment(),
                            new ProfileGridFragment(),
                            new ProfileGridFragment()};
                } else {
                    // Titles here pass through AppUtils.formatTitle, and a stories tab is added as
                    // a fourth page.
                    this.titles = new String[]{
                            AppUtils.formatTitle(AppUtils.getString(R.string.search_tab_all)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.search_tab_near)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.search_tab_new)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.search_tab_stories))};

                    this.pages = new ProfileGridFragment[]{
                            new ProfileGridFragment(),
                            new ProfileGridFragment(),
                            new ProfileGridFragment(),
                            new ProfileGridFragment()};
                }
                break;
            }
            default: {
                new ArrayList<>();
                new ArrayList<>();
                if ("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
                    this.titles = new String[]{
                            AppUtils.getString(R.string.message_tab_all),
                            AppUtils.getString(R.string.message_tab_online),
                            AppUtils.getString(R.string.message_tab_chat),
                            AppUtils.getString(R.string.livetabs_title_groups).toUpperCase(),
                            AppUtils.getString(R.string.message_tab_blocked)};

                    this.pages = new TabFragment[]{
                            new TabFragment(),
                            new TabFragment(),
                            new TabFragment(),
                            new TabFragment(),
                            new TabFragment()};

                    // With five tabs, blocked sits at list index 3 and following at 4. getItem and
                    // TabFragment read these static fields, and the six-tab branch leaves them
                    // unchanged.
                    GameMode.blockedTab = 3;
                    GameMode.followingTab = 4;
                } else {
                    this.titles = new String[]{
                            AppUtils.formatTitle(AppUtils.getString(R.string.message_tab_all)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.message_tab_online)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.message_tab_chat)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.livetabs_title_groups)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.relation_following)),
                            AppUtils.formatTitle(AppUtils.getString(R.string.message_tab_blocked))};

                    this.pages = new TabFragment[]{
                            new TabFragment(),
                            new TabFragment(),
                            new TabFragment(),
                            new TabFragment(),
                            new TabFragment(),
                            new TabFragment()};
                }
                break;
            }
        }
    }

    @Override
    public final int getCount() {
        // The count follows the array built for this mode; each cast only names that array's type.
        switch (this.mode) {
            case 0:
                return ((TabFragment[]) this.pages).length;
            case 1:
                return ((BroadcastListFragment[]) this.pages).length;
            default:
                return ((ProfileGridFragment[]) this.pages).length;
        }
    }

    @Override
    public final Fragment getItem(int position) {
        switch (this.mode) {
            case 0:
                // The same fragment object comes back for a position on every call, and its
                // tabIndex is rewritten each time.
                TabFragment fragment = ((TabFragment[]) this.pages)[position];
                // Positions 0 to 2 pass through unchanged and higher ones are remapped. With five
                // tabs, 3 becomes 5 and 4 becomes blockedTab (3). With six tabs, 3 becomes 5, 4
                // becomes followingTab and 5 becomes blockedTab.
                if ("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
                    if (position == 3) {
                        position = 5;
                    } else if (position == 4) {
                        position = GameMode.blockedTab;
                    }
                } else if (position == 3) {
                    position = 5;
                } else if (position == 4) {
                    position = GameMode.followingTab;
                } else if (position == 5) {
                    position = GameMode.blockedTab;
                }
                fragment.tabIndex = position;
                return fragment;
            case 1:
                BroadcastListFragment fragment2 = ((BroadcastListFragment[]) this.pages)[position];
                // Broadcast and profile pages use the pager position itself as their mode or tab
                // type.
                fragment2.mode = position;
                return fragment2;
            default:
                ProfileGridFragment fragment3 = ((ProfileGridFragment[]) this.pages)[position];
                fragment3.tabType = position;
                return fragment3;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For mode 0, the branch below calls getItem again only to reuse its position mapping;
        // this also writes tabIndex on this adapter's own fragment at that position. The
        // ProfileGridFragment case is tested in any mode.
        Object item = super.instantiateItem(container, position);
        // Pages restored from saved state skip getItem, so give them the same index here.
        if (this.mode == 0 && item instanceof TabFragment) {
            ((TabFragment) item).tabIndex = ((TabFragment) getItem(position)).tabIndex;
        } else if (this.mode == 1 && item instanceof BroadcastListFragment) {
            ((BroadcastListFragment) item).mode = position;
        } else if (item instanceof ProfileGridFragment) {
            ((ProfileGridFragment) item).tabType = position;
        }
        return item;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        switch (this.mode) {
            case 0:
            case 1:
                // Every mode indexes titles by position, so position must be below getCount.
                return this.titles[position];
            default:
                return this.titles[position];
        }
    }
}
