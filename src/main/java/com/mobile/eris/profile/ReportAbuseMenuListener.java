/*
 * Handles picks from the comment popup menu. Choosing the report-abuse item wraps the comment in a
 * one-element list and opens the report dialog through StoryElementCodec.
 */
package com.mobile.eris.profile;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.model.CommentItem;

import app.util.AppGlobals.ErrorLogger;
import app.util.StoryElementCodec;

import java.util.ArrayList;

public final class ReportAbuseMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final CommentGridAdapter adapter;
    public final CommentItem comment;

    public ReportAbuseMenuListener(CommentGridAdapter owner, CommentItem comment) {
        this.adapter = owner;
        this.comment = comment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        try {
            // Returns false on every path, including after handling the report item. Any other
            // item does nothing.
            if (item.getItemId() == R.id.comment_menu_report_abuse) {
                ArrayList list = new ArrayList();
                list.add(this.comment);
                new StoryElementCodec(this.adapter.activity, list, false, null).showReportDialog();
                return false;
            }
            return false;
        } catch (Exception e) {
            ErrorLogger.instance.reportSafely(e, true);
            return false;

        }

    }
}
