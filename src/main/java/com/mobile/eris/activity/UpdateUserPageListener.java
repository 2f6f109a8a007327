/*
 * Tracks the selected page of the pager in activeTabIndex. When page 5 is selected and the
 * notification permission is not granted, it starts the activity's handling for that missing
 * permission.
 */
package com.mobile.eris.activity;

import androidx.viewpager.widget.ViewPager;

import app.util.CrashReporter;

public final class UpdateUserPageListener implements ViewPager.OnPageChangeListener {

    public final UpdateUserActivity activity;

    public UpdateUserPageListener(UpdateUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(final int position) {

        final UpdateUserActivity updateUserActivity = this.activity;
        // The index is stored before the permission check, so it is current even if the check
        // throws.
        updateUserActivity.activeTabIndex = position;
        if (position == 5) {
            // Errors from the check are reported, and the stored page index stays updated.
            try {
                if (!updateUserActivity.permissionGranted("android.permission.POST_NOTIFICATIONS")) {
                    updateUserActivity.handleNotGrantedPermission("android.permission.POST_NOTIFICATIONS");
                }
            } catch (final Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }
}
