package app.base2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;

import app.crypto.CipherConfig;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;

/**
 * Shows the current user's bought/earned coin breakdown, and can look up the
 * currently-configured coin-reward amount.
 */
public final class CoinStatusDialog {

	/** The one shared instance, created eagerly. */
	public static final CoinStatusDialog instance = new CoinStatusDialog();

	/** When set, the reward-amount lookup is skipped. */
	public boolean skipLookup = false;

	/** The dialog show put up last. */
	public AlertDialog dialog;

	/** Closes the dialog show put up, if it still shows. */
	public static void dismissDialog() {
		if (instance.dialog != null && instance.dialog.isShowing()) {
			instance.dialog.dismiss();
		}
	}

	/**
	 * Pops an AlertDialog showing "bought" and "earned" coin totals for the
	 * current account, read from {@link SessionState#DEFAULT}. Any error is
	 * passed to the crash reporter.
	 */
	public static void show() {
		try {
			Activity activity = ActivityStack.getTopActivity();
			// The top activity is the dialog context. A failure here lands in the catch and no
			// dialog appears.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
			String title = AppUtils.getString(R.string.account_coins);
			builder.setTitle(title);
			// "OK" button, dismisses.
			String okText = AppUtils.getString(R.string.general_okay);
			DismissDialogListener okListener = new DismissDialogListener(0);
			// The OK button sits in the negative slot and only dismisses.
			builder.setNegativeButton(okText, okListener);
			// Read the coin amounts from the session state's user account.
			SessionState session = SessionState.DEFAULT;
			int boughtAmount;
			int earnedAmount;
			// A missing user or a missing total shows as 0.
			if (session.account.getMeta() != null) {
				boughtAmount = session.account.getMeta().getBoughtCoins() != null
						? session.account.getMeta().getBoughtCoins().intValue() : 0;
				earnedAmount = 0;
				if (session.account.getMeta().getEarnedCoins() != null) {
					earnedAmount = session.account.getMeta().getEarnedCoins();
				}
			} else {
				boughtAmount = 0;
				earnedAmount = 0;
			}
			// Inflate the little layout and fill in the two amounts.
			LayoutInflater inflater = activity.getLayoutInflater();
			View content = inflater.inflate(R.layout.coin_status_detail, null);
			TextView boughtLabel = (TextView) content.findViewById(R.id.coins_status_bought_amount);
			TextView earnedLabel = (TextView) content.findViewById(R.id.coins_status_earned_amount);
			String boughtText = AppUtils.formatNumber(Integer.valueOf(boughtAmount));
			boughtLabel.setText(boughtText);
			String earnedText = AppUtils.formatNumber(Integer.valueOf(earnedAmount));
			earnedLabel.setText(earnedText);
			builder.setView(content);
			// Showing a dialog on a finishing activity can fail to attach its window, so it is
			// skipped.
			if (!activity.isFinishing()) {
				AlertDialog dialog = builder.create();
				instance.dialog = dialog;
				dialog.show();
			}
		} catch (Throwable t) {
			CrashReporter reporter = CrashReporter.instance;
			reporter.report(t, true);
		}
	}

	/**
	 * Looks up the configured coin-reward amount (the key "REWARDED_COIN_AMOUNT").
	 *
	 * <p>A value of the form "C" followed by a number is returned without the
	 * prefix; any other value is decrypted.
	 *
	 * @return the amount, or {@code null} if the lookup is skipped or nothing is configured
	 */
	public final String getRewardAmount() {
		String result = null;
		try {
			// With skipLookup set, the result stays null.
			if (!this.skipLookup) {
				ImageLoader loader = (ImageLoader) MainActivity.appState.imageLoader;
				String amount = loader.getMetadata("REWARDED_COIN_AMOUNT");
				// Holds the raw value until decryption replaces it. If decryption throws, the
				// catch returns this raw value.
				result = amount;
				if (amount != null) {
					if (amount.startsWith("C")) {
						// Drop the leading marker character.
						String tail = amount.substring(1);
						// "C25" returns "25". A "C" value whose tail isn't numeric falls through,
						// and the whole string, prefix included, is decrypted.
						if (AppUtils.isNumeric(tail)) {
							return tail;
						}
					}
					String decrypted = AppUtils.decrypt(amount, CipherConfig.KEY);
					result = decrypted;
				}
			}
			return result;
		} catch (Exception e) {
			CrashReporter reporter = CrashReporter.instance;
			// Reported with false here, unlike the true used elsewhere in these listeners.
			reporter.report(e, false);
			return result;
		}
	}
}
