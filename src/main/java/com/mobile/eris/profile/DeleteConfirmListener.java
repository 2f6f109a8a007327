/*
 * Handles the delete-confirmation buttons: index 0 only dismisses the fragment's dialog, and any
 * other index deletes the account and then dismisses it.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;

import app.util.AppGlobals.ErrorLogger;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	public final DeleteAccountClickListener owner;

	public final int index;

	public DeleteConfirmListener(DeleteAccountClickListener listener, int index) {
		this.index = index;
		this.owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (index) {
		default: {
			final AccountFragment fragment = owner.owner;
			try {
				// If deleteAccount throws, the dismiss is skipped and the error is logged.
				fragment.deleteAccount();
				fragment.dialog.dismiss();
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		}
		case 0:
			owner.owner.dialog.dismiss();
		}
	}
}
