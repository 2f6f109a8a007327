package com.mobile.eris.profile;

import app.base2.AsyncCallback;
import app.util.AppGlobals.ErrorLogger;

/**
 * Saves the given flag as a user setting once the callback succeeds.
 */
public final class ScreenCaptureUpdater implements AsyncCallback {
	public final boolean enabled;

	/**
	 * Holds the flag to save; it is written only when the callback succeeds.
	 */
	public ScreenCaptureUpdater(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void onSuccesfull(Object... params) {
		// Saved as setting "SCRN_C" with the text "true" or "false". Errors are reported, not
		// rethrown.
		try {
			// update user personal data
			UpdateUserFragment.getInstance().updateUserData(null,
				"setting", "SCRN_C",
				String.valueOf(enabled), null);

		} catch (Exception e) {
			ErrorLogger.instance.reportSafely(e, true);
		}

	}

	@Override
	public void onFailed(Object... params) {

	}
}
