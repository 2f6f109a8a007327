/*
 * On click, builds and shows a yes/no confirmation dialog for account deletion, whose buttons get
 * DeleteConfirmListener with index 1 for yes and 0 for no.
 */
package com.mobile.eris.profile;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;
import com.mobile.android.eris.R;

public final class DeleteAccountClickListener implements View.OnClickListener {
	public final AccountFragment owner;
	public final View anchor;

	public DeleteAccountClickListener(AccountFragment owner, View anchor) {
		this.owner = owner;
		this.anchor = anchor;
	}

	@Override
	public void onClick(View view) {
		final AccountFragment fragment = this.owner;
		try {
			// The dialog is stored on the fragment so that DeleteConfirmListener can dismiss it
			// later; the anchor view's context is used to build it.
			fragment.dialog = new AlertDialog.Builder(anchor.getContext(), R.style.RoundedDialog).setTitle(AppUtils.getString(R.string.general_confirmation))
					.setMessage(AppUtils.getString(R.string.account_delete_msg)).setPositiveButton(AppUtils.getString(R.string.general_yes), new DeleteConfirmListener(this, 1))
					.setNegativeButton(AppUtils.getString(R.string.general_no), new DeleteConfirmListener(this, 0)).create();
			fragment.dialog.show();
		}
		catch (Exception e) {
			ErrorLogger.logger.reportSafely(e, true);
		}
	}
}
