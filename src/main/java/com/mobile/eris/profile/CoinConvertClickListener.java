/*
 * Handles the confirm button of a conversion dialog in one of two directions: mode 0 turns
 * diamonds into coins, and any other mode turns coins into diamonds. Each path reads the number
 * typed in diamondsEdit and checks that it is a positive whole number no larger than the balance
 * held in diamondsData. It then asks the fragment to run the conversion for ownerFragment,
 * dismisses the dialog and reports the diamond and coin counts to convertCallback. Invalid input
 * shows an error toast through host and leaves the dialog open, while an unexpected exception is
 * logged and ends the click.
 */
package com.mobile.eris.profile;

import android.content.DialogInterface;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.DiamondAmount;

import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

import java.io.Serializable;

public final class CoinConvertClickListener implements DialogInterface.OnClickListener {

    /**
     * Picks the direction: 0 means diamonds to coins, and every other value means coins to
     * diamonds.
     */
    public final int mode;
    public final UpdateUserFragment fragment;
    public final TextView diamondsEdit;
    /**
     * Holds the balance to check against. Mode 0 casts it to DiamondAmount and other modes cast it
     * to Integer, so its type must match the mode.
     */
    public final Serializable diamondsData;
    public final AccountFragment ownerFragment;
    public final AsyncCallback convertCallback;
    public final BaseActivity host;

    public CoinConvertClickListener(UpdateUserFragment updateUserFragment, TextView editText, Serializable serializable, AccountFragment accountFragment, AsyncCallback callback2, BaseActivity baseActivity, int i) {
        this.mode = i;
        this.fragment = updateUserFragment;
        this.diamondsEdit = editText;
        this.diamondsData = serializable;
        this.ownerFragment = accountFragment;
        this.convertCallback = callback2;
        this.host = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0: {
                CharSequence text;
                try {
                    text = this.diamondsEdit.getText();
                } catch (Exception e) {
                    ErrorLogger.instance.logError(e, true);
                    return;
                }
                int parseInt;
                try {
                    // Null, blank or non-numeric text shows the error toast and returns before any
                    // parsing, so the dialog stays open.
                    if (text == null || AppUtils.isBlank(text.toString().trim()) || !AppUtils.isNumeric(text.toString().trim())) {
                        this.host.showToast(AppUtils.getString(R.string.account_diamond_convert_coins_error));
                        return;
                    }
                    // A numeric string too long for an int still makes parseInt throw; that is
                    // logged and the click ends with no toast.
                    parseInt = Integer.parseInt(text.toString().trim());
                } catch (Exception e) {
                    ErrorLogger.instance.logError(e, true);
                    return;
                }
                // Zero, a negative count, a missing balance or an amount above the balance all
                // fall through to the error toast below.
                if (parseInt > 0) {
                    DiamondAmount diamonds = (DiamondAmount) this.diamondsData;
                    try {
                        if (diamonds != null && diamonds.getAmount() != null && parseInt <= diamonds.getAmount().intValue()) {
                            // The order is fixed: send the conversion request, dismiss the dialog,
                            // then fire the callback with counts computed here.
                            this.fragment.convertDiamondsToCoins(this.ownerFragment, String.valueOf(parseInt));
                            dialogInterface.dismiss();
                            int amount = Integer.parseInt(text.toString().trim());
                            Integer diamondCount = amount;
                            SessionState session = SessionState.DEFAULT;
                            // the rate is a percentage; without a positive rate the amount is passed unchanged
                            Integer coinCount = session.settings.getConversionConfig().getRate().intValue() > 0
                                    ? Integer.valueOf(amount * 100 / session.settings.getConversionConfig().getRate().intValue()) : diamondCount;
                            // Arguments are always diamonds first and coins second in both modes;
                            // for example, 50 diamonds at rate 25 give 50 * 100 / 25 = 200 coins,
                            // reported as (50, 200).
                            this.convertCallback.onSuccesfull(diamondCount, coinCount);
                            return;
                        }
                    } catch (Exception e) {
                        ErrorLogger.instance.logError(e, true);
                        return;
                    }
                }
                try {
                    this.host.showToast(AppUtils.getString(R.string.account_diamond_convert_coins_error));
                } catch (Exception e) {
                    ErrorLogger.instance.logError(e, true);
                }
                return;
            }
            // Coins to diamonds follows mode 0, but the balance is an Integer and invalid input
            // uses the coin error string.
            default: {
                CharSequence text2;
                try {
                    text2 = this.diamondsEdit.getText();
                } catch (Exception e) {
                    ErrorLogger.instance.logError(e, true);
                    return;
                }
                try {
                    if (text2 != null && !AppUtils.isBlank(text2.toString().trim()) && AppUtils.isNumeric(text2.toString().trim())) {
                        int parseInt2 = Integer.parseInt(text2.toString().trim());
                        // The Integer cast happens here, so a diamondsData of another type throws
                        // and is logged instead of showing a toast.
                        if (parseInt2 > 0 && parseInt2 <= ((Integer) this.diamondsData).intValue()) {
                            this.fragment.convertCoinsToDiamonds(this.ownerFragment, String.valueOf(parseInt2));
                            dialogInterface.dismiss();
                            int amount = Integer.parseInt(text2.toString().trim());
                            Integer coinCount = amount;
                            SessionState session = SessionState.DEFAULT;
                            // Here the rate multiplies: 50 coins at rate 25 give 50 * 25 / 100 =
                            // 12 diamonds, with the 12.5 truncated. A rate of 0 or less passes 50
                            // through unchanged.
                            Integer diamondCount = session.settings.getConversionConfig().getRate().intValue() > 0
                                    ? Integer.valueOf(amount * session.settings.getConversionConfig().getRate().intValue() / 100) : coinCount;
                            this.convertCallback.onSuccesfull(diamondCount, coinCount);
                            return;
                        }
                        // Reached for zero, negative or over-balance amounts.
                        this.host.showToast(AppUtils.getString(R.string.account_coin_convert_diamonds_error));
                        return;
                    }
                    this.host.showToast(AppUtils.getString(R.string.account_coin_convert_diamonds_error));
                } catch (Exception e) {
                    ErrorLogger.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
