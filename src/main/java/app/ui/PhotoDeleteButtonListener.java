/*
 * Asks the user to confirm deleting the selected chat photos. The message includes the number of
 * selected ids, and the dialog cannot be cancelled by the back key or an outside tap. Both buttons
 * get a ConfirmDeleteClickListener that holds this listener, with 1 for Yes and 0 for No.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

import app.base2.ActivityStack;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class PhotoDeleteButtonListener implements View.OnClickListener {

    public final ChatPhotoController photoSet;
    public final ChatInputPanel host;

    public PhotoDeleteButtonListener(ChatPhotoController handler , ChatInputPanel activity) {
        this.photoSet = handler;
        this.host = activity;
    }

    @Override
    public final void onClick(final View v) {
        try {
            // The dialog is built on ActivityStack's top activity rather than on the clicked
            // view's context, and any failure while building or showing it is reported.
            new AlertDialog.Builder(ActivityStack.getTopActivity(), R.style.RoundedDialog).setMessage(AppUtils.
                    getString(R.string.photo_delete_msg, photoSet.selectedIds.size())).setCancelable(false).
                    setPositiveButton(AppUtils.getString(R.string.general_yes), new ConfirmDeleteClickListener(this , 1)).
                    setNegativeButton(AppUtils.getString(R.string.general_no), new ConfirmDeleteClickListener(this , 0)).show();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

}
