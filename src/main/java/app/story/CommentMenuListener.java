/*
 * Handles clicks in the comment popup menu. Remove sends request 128 through the loader of the
 * static MainActivity.instance, with the host's StoryController as callback and the order item as
 * the only argument. Report abuse opens the report dialog of a StoryElementCodec built from a
 * one-element list that holds the comment. Every path returns false, and each exception is
 * reported.
 */
package app.story;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.CommentItem;
import com.mobile.eris.model.OrderItem2;

import app.storage.ImageLoader;
import app.util.CrashReporter;
import app.util.StoryElementCodec;

import java.util.ArrayList;

public final class CommentMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final CommentItem comment;
    public final StoryGridAdapter host;
    public final OrderItem2 item;

    public CommentMenuListener(StoryGridAdapter storyGridAdapter, CommentItem commentItem, OrderItem2 orderItem2) {
        this.host = storyGridAdapter;
        this.comment = commentItem;
        this.item = orderItem2;
    }

    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId;
        Exception e;
        try {
            itemId = menuItem.getItemId();
        } catch (Exception e1) {
            e = e1;
            CrashReporter.instance.report(e, true);
            return false;
        }
        if (itemId == R.id.comment_menu_remove) {
            try {
                StoryController commentModel = this.host.owner;
                Object[] args = {this.item};
                commentModel.getClass();
                try {
                    // getClass() only forces a NullPointerException when mainActivity is null. The
                    // request itself goes through MainActivity.instance.
                    commentModel.mainActivity.getClass();
                    ((ImageLoader) MainActivity.instance.loader).request(commentModel, 128, false, args);
                } catch (Exception e2) {
                    // A failed request is reported, and the method still returns false below.
                    CrashReporter.instance.report(e2, true);
                }
            } catch (Exception e3) {
                e = e3;
                CrashReporter.instance.report(e, true);
                return false;
            }
        } else {
            // Any other menu id is ignored.
            if (itemId != R.id.comment_menu_report_abuse) {
                return false;
            }
            try {
                // The comment is wrapped in a list because the codec is built from a list of
                // items.
                ArrayList arrayList = new ArrayList();
                arrayList.add(this.comment);
                new StoryElementCodec(this.host.activity, arrayList, false, null).showReportDialog();
            } catch (Exception e4) {
                e = e4;
                CrashReporter.instance.report(e, true);
                return false;
            }
        }
        // Both handled actions also return false, so the click is never reported as consumed.
        return false;
    }
}
