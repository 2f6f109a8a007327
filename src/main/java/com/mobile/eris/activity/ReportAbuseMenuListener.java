/*
 * Handles the photo stack's popup menu, where only the report-abuse item acts. It reads the
 * current profile's id and type, builds a ProfileReporter for them and shows the abuse-type picker
 * with the code "PH".
 */
package com.mobile.eris.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.profile.ProfileReporter;

import app.util.CrashReporter;

public final class ReportAbuseMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final PhotoStackActivity activity;

    public ReportAbuseMenuListener(PhotoStackActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        PhotoStackActivity photoStackActivity = this.activity;
        try {
            if (item.getItemId() == R.id.photo_stack_menu_report_abuse) {
                // The current profile is read twice, and both reads finish before the reporter is
                // built.
                Long profileId = photoStackActivity.getCurrentProfile().getProfileId();
                Long typeId = photoStackActivity.getCurrentProfile().getTypeId();
                ProfileReporter reporter = new ProfileReporter(photoStackActivity, profileId, typeId);
                reporter.showAbuseTypePicker("PH", null);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // Returns false for every item, including the one it handled, so the click is never
        // reported as consumed.
        return false;
    }
}
