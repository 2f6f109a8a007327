/*
 * Keeps ProfileActivity.profile pointing at the profile page now on screen and sets up its
 * toolbar. Each new drag on the pager also grows the pager by one page.
 */
package com.mobile.eris.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mobile.eris.profile.OtherProfilePage;
import com.mobile.eris.profile.ProfilePagerAdapter;

public final class ProfilePageChangeListener implements ViewPager.OnPageChangeListener {
    public final ProfileActivity activity;

    public ProfilePageChangeListener(ProfileActivity host) {
        activity = host;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        ProfileActivity profileActivity = activity;
        ProfilePagerAdapter profilePagerAdapter = profileActivity.pagerAdapter;
        // A page whose view is not cached, or whose tag is null, leaves the current profile as it
        // is.
        View view = (View) profilePagerAdapter.cachedViews.get(position);
        if (view != null) {
            Object tag = view.getTag();
            OtherProfilePage profileInfo = (OtherProfilePage) tag;
            if (profileInfo != null) {
                // The profile reference is swapped under the activity's monitor, so other code
                // that locks the activity sees either the old page or the new one.
                synchronized (profileActivity) {
                    profileActivity.profile = profileInfo;
                }
                profileInfo.setupToolbar(view);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Each time a drag starts, one more page is added; for example, a count of 3 becomes 4.
        // The adapter must then be notified so the ViewPager picks up the new count.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            ProfilePagerAdapter profilePagerAdapter = activity.pagerAdapter;
            profilePagerAdapter.count = profilePagerAdapter.count + 1;
            profilePagerAdapter.notifyDataSetChanged();
        }
    }
}
