/*
 * Asks for confirmation before the country filter is removed. A click builds a rounded dialog. OK
 * is handled by ActionClickListener kind 5, which receives this listener and through it the owner
 * and anchor. Cancel is handled by DialogActionListener kind 17.
 */
package app.broadcast;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

import app.ui.ActionClickListener;
import app.ui.DialogActionListener;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

public final class RemoveConfirmListener implements View.OnClickListener {
    public final CountryFilterController owner;
    public final View anchor;

    public RemoveConfirmListener(CountryFilterController owner, View anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        CountryFilterController controller = this.owner;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity, R.style.RoundedDialog);
            builder.setPositiveButton(UiUtils.getString(R.string.general_okay), new ActionClickListener(this, 5))
                    .setNegativeButton(UiUtils.getString(R.string.general_cancel), new DialogActionListener(17));
            builder.setMessage(UiUtils.getString(R.string.broadcast_country_filter_remove_confirm));
            // The dialog is skipped while the activity is finishing, because showing a window on a
            // finishing activity can fail.
            if (!controller.activity.isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }
}
