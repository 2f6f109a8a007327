/*
 * Click listener that asks the user to confirm deleting the owner's selected items. It shows a
 * yes/no dialog whose message includes the selection count.
 */
package app.base2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class DeleteConfirmClickListener implements View.OnClickListener {
    public final SelectionManager owner;

    public DeleteConfirmClickListener(SelectionManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Object[] messageArgs;
        SelectionManager o = this.owner;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(o.activity, R.style.RoundedDialog);
            // The size is boxed into the argument array that fills the count placeholder of the
            // delete message.
            messageArgs = new Object[]{o.selectedItems.size()};
            // Only "yes" acts, through DialogActionListener with code 1. "No" has a null listener,
            // so it only closes the dialog, and setCancelable(false) stops back or outside taps
            // from dismissing it.
            builder.setMessage(AppUtils.getString(R.string.action_toolbar_delete_msg, messageArgs)).setCancelable(false).setPositiveButton(AppUtils.getString(R.string.general_yes), new DialogActionListener(this, 1)).setNegativeButton(AppUtils.getString(R.string.general_no), null).show();
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportSafely(e, true);
        }
    }
}
