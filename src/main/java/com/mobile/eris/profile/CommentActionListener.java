/*
 * Handles clicks on a comment row. Action 0 passes the comment's id, as a string, together with
 * adapter.viewer to the image loader's runTask. Any other action opens a popup menu with a
 * report-abuse item, whose clicks go to ReportAbuseMenuListener.
 */
package com.mobile.eris.profile;

import app.storage.ImageLoader;
import app.util.AppGlobals.AppSession;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppGlobals.ViewUtils;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.CommentItem;

public final class CommentActionListener implements View.OnClickListener {

    public final int action;
    public final CommentGridAdapter adapter;
    public final CommentViewHolder viewHolder;

    public CommentActionListener(CommentGridAdapter adapter, CommentViewHolder viewHolder, int action) {
        this.action = action;
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }

    @Override
    public final void onClick(View v) {
        // The action is fixed when the listener is built. Only 0 is treated specially; every other
        // value opens the menu.
        switch (action){
            case 0:
                try {
                    ((ImageLoader) ((MainActivity) AppSession.getInstance().payload).services.imageLoader)
                            .runTask(adapter.viewer, 70, true, new Object[]{String.valueOf(viewHolder.item.getId())});
                } catch (Throwable e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                return ;
            default:
                final CommentViewHolder viewHolder = this.viewHolder;
                // The menu is anchored to the row's menu icon.
                final ImageView imageView = viewHolder.menuIcon;
                final CommentItem comment = viewHolder.item;
                final CommentGridAdapter adapter = this.adapter;
                try {
                    // The menu is built against adapter.activity. If creating or showing it fails,
                    // the error is reported and the click has no effect.
                    PopupMenu menu = ViewUtils.createPopupMenu(adapter.activity, imageView);
                    menu.inflate(R.menu.comment_menu);
                    // Only the report-abuse item gets an icon; the other arguments are passed to
                    // ViewUtils as they stand.
                    ViewUtils.setMenuItemIcon(menu.getMenu(), R.id.comment_menu_report_abuse, R.drawable.icon_warning, 8, -1);
                    menu.setOnMenuItemClickListener(new ReportAbuseMenuListener(adapter, comment));
                    menu.show();

                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                return ;
        }
    }

}
