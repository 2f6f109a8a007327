package com.mobile.eris.profile;

import androidx.appcompat.app.AlertDialog;

import app.base2.AsyncCallback;
import app.util.AppGlobals.ErrorLogger;
import com.mobile.eris.model.ResultSet;

/**
 * kind 0 and 1 treat target as an AlertDialog to dismiss on success; any other kind treats it as a
 * ProfileSearchTask.
 */
public final class ActionCallback implements AsyncCallback {
	public final Object target;

	public final int kind;

	public ActionCallback(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	private void noopA(Object... args) {
	}

	private void noopB(Object... args) {
	}

	@Override
	public void onFailed(Object... args) {
		// On failure (nothing cached) the dialog kinds do nothing, while the search task loads its
		// first page from the server.
		switch (kind) {
		case 0:
		case 1:
			break;
		default: {
			try {
				((ProfileSearchTask) target).loadPage(0);
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
		}
		}
	}

	@Override
	public void onSuccesfull(Object... args) {
		switch (kind) {
		case 0:
			try {
				AlertDialog dialog = (AlertDialog) target;
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		case 1:
			try {
				AlertDialog dialog = (AlertDialog) target;
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}
			return;
		default: {
			final ProfileSearchTask searchTask = (ProfileSearchTask) target;
			try {
				if (args != null && args.length > 0) {
					ResultSet response = (ResultSet) args[0];
					if (response != null && response.getImages() != null && response.getImages().length > 0) {
						searchTask.openStories(response.getImages(), 0, false);
					}
				}
				// Runs whether or not images came back: the first page is then loaded from the
				// server, for an empty or null result too.
				searchTask.loadPage(0);
			}
			catch (Exception e) {
				ErrorLogger.logger.reportSafely(e, true);
			}

		}
		}
	}
}
