/*
 * On click, asks the user in a yes/no dialog to confirm a VIP payment from another profile's page.
 * Yes is handled by ProfileOptionsClickListener with mode 2, which receives this listener and so
 * can reach the presenter and message. No goes to DismissListener with mode 21.
 */
package com.mobile.eris.profile;

import app.broadcast.DismissListener;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;

public final class VipConfirmClickListener implements View.OnClickListener {
    public final OtherProfilePage presenter;
    public final String message;

    public VipConfirmClickListener(OtherProfilePage p, String m) {
        this.presenter = p;
        this.message = m;
    }

    @Override
    public final void onClick(View v) {
        OtherProfilePage p = this.presenter;
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(p.activity, R.style.RoundedDialog);
            alert.setPositiveButton(AppUtils.getString(R.string.general_yes), new ProfileOptionsClickListener(this, 2)).setNegativeButton(AppUtils.getString(R.string.general_no), new DismissListener(21));
            alert.setMessage(AppUtils.getString(R.string.payment_otherprofile_vip_confirm));
            // Shown only while the activity is not finishing, so no dialog is attached to a
            // closing window.
            if (!p.activity.isFinishing()) {
                alert.create().show();
            }
        } catch (Exception ex) {
            // Failures in building or showing the dialog are reported, not thrown, so the click
            // cannot crash the page.
            ErrorLogger.instance.reportSafely(ex, true);
        }
    }
}
