/*
 * Replaces the main content with a view pager of message tabs and selects the tab asked for.
 * loadMessageTabs stores the index, installs a MessageTabsAdapter, hooks page changes so that each
 * selected tab's fragment loads its data, and links the pager to the main activity's custom tab
 * layout. Errors anywhere in this setup are passed to ExceptionHandler.
 */
package com.mobile.eris.msg;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.misc.ExceptionHandler;

public class MessageTabs {

    /**
     * Stored on the shared instance at each load.
     */
    int activeTabIndex = 0;

    static MessageTabs instance = new MessageTabs();

    public static MessageTabs getInstance() {
        return instance;
    }

    public void loadMessageTabs(MainActivity mainActivity, int activeTabIndex){
        try {
            this.activeTabIndex = activeTabIndex;

            // The pager is taken from whichever activity is current, while the fragment manager
            // comes from the given mainActivity.
            ViewPager viewPager = (ViewPager) ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.main_view_pager, R.id.main_view_pager);
            mainActivity.replaceContentView(viewPager, R.string.left_menu_messages);
            MessageTabsAdapter messageTabsAdapter = new MessageTabsAdapter(mainActivity.getSupportFragmentManager());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    ((MessageTabsFragment) messageTabsAdapter.getItem(position)).loadData();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            viewPager.setAdapter(messageTabsAdapter);
            CustomTabLayout tabLayout = mainActivity.loadCustomTablayout();
            tabLayout.setTabMode(0);
            tabLayout.setupWithViewPager(viewPager);
            // Selection happens after setupWithViewPager, because the tabs are created from the
            // adapter's page titles at that point.
            tabLayout.getTabAt(activeTabIndex).select();
            tabLayout.setVisibility(View.VISIBLE);
        }catch(Throwable e){
            ExceptionHandler.getInstance().handle(e);
        }
    }


}
