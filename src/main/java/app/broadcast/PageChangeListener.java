/*
 * Records the index of the page the ViewPager selects into the owning PagerController's position
 * field and ignores scroll progress and scroll state.
 */
package app.broadcast;

import androidx.viewpager.widget.ViewPager;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final PagerController owner;

    public PageChangeListener(PagerController owner) {
        this.owner = owner;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    public void onPageSelected(int position) {
        this.owner.position = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
