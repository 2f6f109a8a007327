package app.base2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.profile.UpdateUserFragment;

import app.broadcast.ChatOrPopupClickListener;
import app.ui.ClickActionHandler;
import app.util.AppUtils;
import app.util.ViewHelper;

/**
 * Opens the coin dialogs: a warning about a low coin balance and a popup that
 * asks the user to spend coins. The last popup shown is tracked in {@link #dialog}.
 */
public final class CoinDialogs {


	/** Singleton holder. */
	public static final CoinDialogs INSTANCE = new CoinDialogs();

	/** Currently-showing coin dialog, set by showCoinRequired. */
	public AlertDialog dialog;

	/**
	 * Shows an AlertDialog with the given message, formatted with the current
	 * coin balance. The "OK" button opens the coin top-up screen; "later" just dismisses.
	 */
	public static void showWarning(int messageId) {
		Activity activity = ActivityStack.getTopActivity();
		UpdateUserFragment updateUserFragment = UpdateUserFragment.getInstance();
		Integer coinAmount = updateUserFragment.getCoinAmount();

		// Build the themed alert dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
		int titleId = R.string.general_warning;
		builder.setTitle(titleId);
		String coinAmountStr = String.valueOf(coinAmount);
		int messageStringId = messageId;
		// The message resource must take one format argument, filled with the current coin
		// balance.
		String message = AppUtils.getString(messageStringId, (Object[]) new String[] {coinAmountStr});
		builder.setMessage(message);

		// Positive button: opens the top-up screen via DialogActionListener(action 0).
		int okId = R.string.general_okay;
		String okLabel = AppUtils.getString(okId);
		// The activity is the owner, so action 0 can start the top-up screen from it.
		DialogActionListener okListener = new DialogActionListener(activity, 0);
		builder.setPositiveButton(okLabel, okListener);

		// Negative button: "later".
		int laterId = R.string.general_later;
		String laterLabel = AppUtils.getString(laterId);
		// Action 1 only dismisses.
		DismissDialogListener dismissListener = new DismissDialogListener(1);
		builder.setNegativeButton(laterLabel, dismissListener);

		// Skipped on a finishing activity, same as in CoinStatusDialog.
		if (!activity.isFinishing()) {
			AlertDialog alert = builder.create();
			// Show the dialog.
			alert.show();
		}
	}

	/**
	 * Builds and shows the "you need N coins" popup.
	 *
	 * <p>The popup shows the current coin balance, the coin info line (hidden
	 * for "wordgame"), the title and an optional description, an optional
	 * "convert from diamonds" panel, an action button and a cancel button.
	 *
	 * @param coinRequired   the coins the action costs
	 * @param title          popup title
	 * @param optionalDescr  optional description, hidden when null
	 * @param actionLabel    label for the primary action button
	 * @param gameKey        "wordgame" hides the coin-info line
	 * @param callback       callback passed to the action and cancel buttons
	 */
	public final void showCoinRequired(int coinRequired, String title, String optionalDescr, String actionLabel, String gameKey, ActionCallback callback) {
		// Look at the topmost activity & build the themed no-title popup dialog.
		BaseActivity activity = ActivityStack.getTopActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
		LayoutInflater inflater = activity.getLayoutInflater();
		View content = inflater.inflate(R.layout.coin_required_popup, null);

		// --- current coin balance row ---
        int amoutntInsideTextView = R.id.coin_required_coin_amount;
		TextView coinAmountView = (TextView) content.findViewById(amoutntInsideTextView);
		UpdateUserFragment updateUserFragment = UpdateUserFragment.getInstance();
		String formattedCoins = updateUserFragment.getFormattedCoinAmount();
        int msgCoinsAmntStringId = R.string.account_amount_coins;
		String coinsText = AppUtils.getString(msgCoinsAmntStringId, (Object[])new String[]{formattedCoins});
		coinAmountView.setText(coinsText);
		int coinInfoId = R.id.coin_required_coin_info;
		TextView coinInfoView = (TextView) content.findViewById(coinInfoId);
		if ("wordgame".equals(gameKey)) {
			// 8 is View.GONE, so the info line takes no space.
			int hiddenId = 8;
			coinInfoView.setVisibility(hiddenId);
		} else {
			int strId = R.string.nextmatch_viewer_coin_info;
			Integer requiredObj = coinRequired;
			String coinInfo = AppUtils.getString(strId, (Object[])new Integer[]{requiredObj});
			coinInfoView.setText(coinInfo);
		}

		// --- title + description ---
		int titleViewId = R.id.coin_required_title;
		TextView titleView = (TextView) content.findViewById(titleViewId);
		titleView.setText(title);
		int descriptionViewId = R.id.coin_required_description;
		TextView descriptionView = (TextView) content.findViewById(descriptionViewId);
		if (optionalDescr != null) {
			descriptionView.setText(optionalDescr);
		} else {
			// Without a description the line is removed rather than left blank.
			int hiddenId = 8;
			descriptionView.setVisibility(hiddenId);
		}

		// --- optional coin-from-diamond conversion panel ---
        int diamondId = R.id.coin_convert_from_diamonds_wrapper;
		ViewGroup diamondsWrapper = (ViewGroup) content.findViewById(diamondId);
        int diamondBoxHidden = 8;
		// The panel starts as GONE, and only the check below can set it to 0 (VISIBLE).
		diamondsWrapper.setVisibility(diamondBoxHidden);
		// Shown only when the user has a diamond balance worth converting.
		SessionState session = SessionState.DEFAULT;
		if (session.account.getDiamondBalance() != null
				&& session.account.getDiamondBalance().getAmount() != null) {
			int diamonds = session.account.getDiamondBalance().getAmount();
			// Offered when rate * diamonds / 100 covers the required coins.
			int convertibleCoins = session.settings.getConversionRate().getValue().intValue() * diamonds / 100;
			int requiredCoins = coinRequired;
			if (convertibleCoins >= requiredCoins) {
                int visible = 0;
				diamondBoxHidden = visible;
				diamondsWrapper.setVisibility(diamondBoxHidden);
				int diamondAmountsId = R.id.coin_diamond_amount;
				TextView diamondAmountView = (TextView) content.findViewById(diamondAmountsId);
				UpdateUserFragment fragment = UpdateUserFragment.getInstance();
				String diamondAmount = fragment.getFormattedAmount(diamonds);
				diamondAmountView.setText(diamondAmount);
				int convertId = R.id.coin_convert_from_diamonds;
				TextView convertView = (TextView) content.findViewById(convertId);
				ViewHelper.underlineText(convertView);
				ChatOrPopupClickListener popupRowView = new ChatOrPopupClickListener(activity, diamondAmountView, diamonds, coinAmountView);
				// The whole wrapper is clickable, not only the underlined text.
				diamondsWrapper.setOnClickListener(popupRowView);

			}
		}

		// --- primary action button ---
        int submit = R.id.coin_required_action;
		AppCompatButton actionButton = (AppCompatButton) content.findViewById(submit);
		actionButton.setText(actionLabel);
        int typeAction = 2;
		ClickActionHandler handler = new ClickActionHandler(this, coinRequired, typeAction, callback);
		actionButton.setOnClickListener(handler);

		// --- tapping the balance row opens the coin status detail dialog ---
		int amountViewsDisplayId = R.id.coin_required_coin_amount_wrapper;
		View amountViewsDisplay = content.findViewById(amountViewsDisplayId);
        // 0 is ACTION_SHOW_BALANCE.
        SwitchClickListener switchClickListener = new SwitchClickListener(0);
		amountViewsDisplay.setOnClickListener(switchClickListener);

		// --- cancel button ---
		int cancel = R.id.coin_required_cancel;
		View cancelButton = content.findViewById(cancel);
        // Order matches ActionClickListener's cancel casts: this is secondary, callback is
        // primary.
        ActionClickListener cancelListener = new ActionClickListener(this, callback, 0);
		cancelButton.setOnClickListener(cancelListener);

		// Show the popup.
		builder.setView(content);
		AlertDialog alert = builder.create();
		// Stored before showing, because the cancel listener reads this field at click time. A
		// later call replaces it.
		this.dialog = alert;
		AlertDialog shownDialog = this.dialog;
		shownDialog.show();
	}
}
