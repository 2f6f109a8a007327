/*
 * Popup menu listener for the selection toolbar. When the report-abuse item is chosen, it builds a
 * StoryElementCodec from the activity, the stored items, the owner's canTranslate flag and a
 * TaskCallback with code 6, then shows its report dialog.
 */
package app.base2;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;

import app.util.CrashReporter;
import app.util.StoryElementCodec;

import java.util.ArrayList;

public final class ToolbarMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ArrayList items;
    public final SelectionManager owner;
    public final BaseActivity activity;

    public ToolbarMenuListener(SelectionManager owner, BaseActivity activity, ArrayList items) {
        this.owner = owner;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        try {
            // Other menu ids do nothing here.
            if (item.getItemId() == R.id.toolbar_menu_report_abuse) {
                new StoryElementCodec(this.activity, this.items, this.owner.canTranslate, new TaskCallback(this, 6)).showReportDialog();
            }
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportSafely(e, true);
        }
        // Returns false for every item, including report-abuse, so the click is never marked as
        // consumed.
        return false;
    }
}
