/*
 * Handles the group row's popup menu: only the report-abuse item acts, building a ProfileReporter
 * for the stored group and user ids and opening its abuse-type picker with "GR" and null. Other
 * items do nothing, and every call returns false.
 */
package app.broadcast;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.profile.ProfileReporter;

import app.util.AppGlobals.ErrorReporter;

public final class GroupReportMenuListener
        implements PopupMenu.OnMenuItemClickListener {
    public final Long groupId;
    public final Long userId;
    public final GroupListAdapter owner;

    public GroupReportMenuListener(GroupListAdapter owner, Long groupId, Long userId) {
        this.owner = owner;
        this.groupId = groupId;
        this.userId = userId;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        try {
            if (item.getItemId() == R.id.group_menu_report_abuse) {
                ProfileReporter reporter = new ProfileReporter(owner.activity, groupId, userId);
                reporter.showAbuseTypePicker("GR", null);
            }
        } catch (Exception ex) {
            ErrorReporter.logger.report(ex, true);
        }
        return false;
    }
}
