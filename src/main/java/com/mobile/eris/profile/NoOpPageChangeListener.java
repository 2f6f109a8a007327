/*
 * Page change listener that ignores scroll, state and selection events; MainPagerSetup registers
 * it on the main pager.
 */
package com.mobile.eris.profile;

import androidx.viewpager.widget.ViewPager;

public final class NoOpPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public final void onPageScrolled(int i, float v, int i3) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageSelected(int i) {
    }
}
