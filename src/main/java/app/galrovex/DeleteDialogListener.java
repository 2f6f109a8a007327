/*
 * Handles a long press on a deletable gift item by asking for confirmation in a rounded yes/no
 * AlertDialog. It keeps the gift id so the "yes" action can act on it.
 */
package app.galrovex;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.ui.ActionClickListener;

import com.mobile.android.eris.R;
import com.mobile.eris.profile.DialogDismissListener;

public final class DeleteDialogListener implements View.OnLongClickListener {

    public DeleteDialogListener(GiftPagerAdapter pagerAdapter, String str) {
        this.pager = pagerAdapter;
        this.gifId = str;
    }

    @Override
    public boolean onLongClick(View view) {
        GiftPagerAdapter adapter = this.pager;
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.host, R.style.RoundedDialog);
        // "Yes" hands this listener, and with it gifId, to app.ui.ActionClickListener with code
        // 15. "No" uses DialogDismissListener with code 14.
        builder.setPositiveButton(app.util.AppUtils.getString(R.string.general_yes), new ActionClickListener(this, 15))
                .setNegativeButton(app.util.AppUtils.getString(R.string.general_no), new DialogDismissListener(14));

        // The delete message is formatted for a count of 1.
        builder.setMessage(app.util.AppUtils.getString(R.string.action_toolbar_delete_msg, 1));

        // Showing a dialog on a finishing activity can fail with a bad window token, so it is only
        // shown while the host is alive.
        if (!adapter.host.isFinishing()) {
            builder.create().show();
        }
        // The long press is consumed, so no click follows it.
        return true;
    }
    public final String gifId;
    public final GiftPagerAdapter pager;
}
