/*
 * Routes a top-list button tap by kind: kind 11 treats the tag as a Cart and opens its customer's
 * broadcast through a new BroadcastListController built on the page's activity, and any other kind
 * shows a long toast. Any exception is reported instead of thrown.
 */
package app.broadcast;

import android.view.View;
import android.widget.Toast;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Cart;

import app.util.AppUtils;
import app.util.CrashReporter;

/**
 * Buttons of the top list: kind 11 watches the shown profile's live stream (the Cart's customer),
 * kind 12 explains the list types.
 */
public final class TaggedClickListener implements View.OnClickListener {
    public final TopListPage page;
    public final Object tag;
    public final int kind;

    public TaggedClickListener(TopListPage page, Object tag, int kind) {
        this.page = page;
        this.tag = tag;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        try {
            if (this.kind == 11) {
                // The tag must be a Cart here; any other tag throws a ClassCastException, which is
                // caught below.
                new BroadcastListController(this.page.listActivity).openBroadcast(((Cart) this.tag).getCustomer(), false);
            } else {
                Toast.makeText(this.page.listActivity, AppUtils.getString(R.string.broadcast_toplist_top_diamonds), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
