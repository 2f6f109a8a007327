package app.base2;

import android.view.View;

import app.util.CrashReporter;

/**
 * Click listener for the little rows inside the coin dialogs.
 *
 * <p>Action {@value #ACTION_SHOW_BALANCE} pops the coin balance detail dialog;
 * any other action kicks off the user-settings download.
 */
public final class SwitchClickListener implements View.OnClickListener {

	/** Action code: show the coin balance ("status") detail dialog. */
	static final int ACTION_SHOW_BALANCE = 0;

	/**
	 * 0 shows the balance. Every other value starts the settings download.
	 */
	public final int action;

	public SwitchClickListener(int action) {
		this.action = action;
	}

	@Override
	public final void onClick(View view) {
        switch (action) {
            case ACTION_SHOW_BALANCE:
                try {
                    // show reports its own errors, so this catch only sees anything that escapes
                    // it.
                    CoinStatusDialog.show();
                } catch (Exception e) {
                    CrashReporter reporter = CrashReporter.instance;
                    reporter.report(e, true);
                }
                break;
            default: // download settings
                // The second settings instance is created on first use and reused by later clicks.
                if (UserSettings.secondInstance == null) {
                    UserSettings.secondInstance = new UserSettings();
                }
                UserSettings.secondInstance.startDownload();
                break;
        }
	}
}
