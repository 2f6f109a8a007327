/*
 * Asks for confirmation before deleting a broadcast group. Yes is handled by DialogActionListener
 * with code 1, and No by DialogDismissListener with code 2.
 */
package com.mobile.eris.activity;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class GroupDeleteClickListener implements View.OnClickListener {

    public final GroupActivity activity;

    public GroupDeleteClickListener(GroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Activity activity = this.activity;
        try {
            AlertDialog.Builder alertGroupDeletion = new AlertDialog.Builder(activity, R.style.RoundedDialog);
            alertGroupDeletion.setPositiveButton(AppUtils.getString(R.string.general_yes), new DialogActionListener(this, 1)
            ).setNegativeButton(AppUtils.getString(R.string.general_no), new DialogDismissListener(2)
            ).setTitle(AppUtils.getString(R.string.general_confirmation))
                    .setMessage(AppUtils.getString(R.string.broadcast_group_delete_confirm));
            AlertDialog toShow = alertGroupDeletion.create();
            // The dialog is built either way but only shown while the activity is not finishing,
            // because showing a dialog on a finishing activity can throw.
            if (!activity.isFinishing()) {
                toShow.show();
            }
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
}
