/*
 * Keeps the photo count indicator of another profile's photo pager in step with the visible page.
 * It calls the presenter's updatePhotoCount with the indicator view and the page position.
 */
package com.mobile.eris.profile;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class ProfilePageChangeListener implements ViewPager.OnPageChangeListener {
    public final OtherProfilePage presenter;
    public final View indicator;

    public ProfilePageChangeListener(OtherProfilePage p, View v) {
        this.presenter = p;
        this.indicator = v;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Covers the first page, which may get no selection event. A scroll callback at exactly
        // position 0 with no offset updates the count for it.
        if (position == 0 && positionOffset == 0.0d && positionOffsetPixels == 0) {
            this.presenter.updatePhotoCount(this.indicator, position);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        this.presenter.updatePhotoCount(this.indicator, position);
    }
}
