/*
 * Keeps TabsController.currentFragment pointing at the page the user selects, and ignores scroll
 * callbacks.
 */
package app.ui;

import androidx.viewpager.widget.ViewPager;

public final class TabPageListener implements ViewPager.OnPageChangeListener {
    public final TabsController controller;
    public final TabPagerAdapter adapter;

    public TabPageListener(TabsController controller, TabPagerAdapter adapter) {
        this.controller = controller;
        this.adapter = adapter;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // This cast needs the adapter to hold TabFragment pages, as in mode 0. getItem also
        // rewrites that fragment's tabIndex.
        TabFragment item = (TabFragment) this.adapter.getItem(position);
        this.controller.currentFragment = item;
    }
}
