/*
 * Redraws the page indicator dots when a pager page is selected. Every dot first gets the
 * unselected drawable, then the dot at the selected position gets the selected one.
 */
package com.mobile.eris.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.mobile.android.eris.R;

public final class VipPageIndicatorListener implements ViewPager.OnPageChangeListener {

    public final VipActivity activity;

    public VipPageIndicatorListener(VipActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,

            int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {

        int i = 0;
        final VipActivity activity = this.activity;
        // indicatorDots must have at least pageCount entries and position must be a valid index,
        // or the array access throws. For example, with three pages and position 1, dots 0 and 2
        // end up unselected.
        while (i < activity.pageCount) {
            final Drawable drawable = activity.getDrawable(R.drawable.noneselecteditem_dot);
            activity.indicatorDots[i].setImageDrawable(drawable);
            i++;
        }

        final ImageView imageView = activity.indicatorDots[position];
        final Drawable selectedDrawable = activity.getDrawable(R.drawable.selecteditem_dot);
        imageView.setImageDrawable(selectedDrawable);
    }
}
