/*
 * Builds the account page of the profile editor from the shared UserData singleton. It shows VIP,
 * boost, coin and diamond state, sends the action tiles to other activities, and edits name,
 * email, password and language through one InputDialog result handler. Diamond actions run through
 * stacked AlertDialogs: the details popup opens the coin conversion or VIP conversion popup, and
 * the VIP popup opens a confirmation. Each step closes the dialogs beneath it before calling the
 * inherited conversion methods. initControls needs the inflated root view that onCreateView
 * stores, and updateAccountPage runs it again on that view to refresh. Errors are caught and
 * passed to ExceptionHandler.
 */
package com.mobile.eris.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BoostUpProfileActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PaymentMethodActivity;
import com.mobile.eris.activity.PhoneValidatorActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.alert.InfoDialog;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.cons.VerifyTypes;
import com.mobile.eris.custom.InputDialog;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.Language;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.CoinUsage;
import com.mobile.eris.model.Diamond;
import com.mobile.eris.model.SelectOption;

import java.util.List;

public class UpdateUserAccountFragment extends UpdateUserFragment {

    /**
     * Delete confirmation dialog. It is kept in a field so its button listeners, which are created
     * before the dialog exists, can dismiss it once it is built.
     */
    Dialog deleteDialog;
    /**
     * Diamond details popup, assigned only when shown. The coin, VIP and payout listeners read
     * this field when clicked and dismiss it after a conversion starts.
     */
    Dialog diamondDetailsDialog;
    MainActivity mainActivity;
    /**
     * Inflated root view, kept so updateAccountPage can rebuild the controls later. It stays null
     * if inflation fails.
     */
    View mViewGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView stays null when inflation throws. If initControls throws after inflation, the
        // partly wired view is still returned, because every Throwable is caught and only
        // reported.
        View rootView = null;
        try {
            this.mainActivity = ActivityUtil.getInstance().getMainActivity();
            rootView = inflater.inflate(R.layout.update_user_account_fragment, container, false);
            // Stored before initControls so a later updateAccountPage call can retry on the same
            // view even if this first setup fails midway.
            mViewGroup = rootView;
            initControls(rootView);
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
        return rootView;
    }

    /**
     * Shows a dialog where the user types a diamond count and sees the coins it converts to. The
     * OK handler checks the displayed coin figure and hands it to the inherited
     * convertDiamondsToCoins, then closes this dialog and the passed details dialog.
     */
    private void showDiamondConvertToCoinPopup(final Dialog diamondDetailsDialod) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.updateUserActivity);

            View diamondConvertToCoinsView = ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.diamonds_converttocoins_view, null);
            final EditText diamondsAmount = diamondConvertToCoinsView.findViewById(R.id.diamond_converttocoins_amount);
            TextView conversionWarning = diamondConvertToCoinsView.findViewById(R.id.diamond_converttocoins_info);
            final TextView convertedCoinsAmount = diamondConvertToCoinsView.findViewById(R.id.diamond_convertedcoins_amount);
            // The conversion percentage is inserted with a leading percent sign.
            conversionWarning.setText(StringUtil.getString(R.string.diamond_coin_conversion_info, "%"+UserData.getInstance().getServer().getDiamondConfig().getConversionPercentage()));
            Diamond userDiamond = UserData.getInstance().getUser().getDiamond();
            // A missing diamond record or a missing amount counts as zero, so any positive entry
            // exceeds the balance and previews 0 coins.
            final Integer userDiamondAmount = (userDiamond != null && userDiamond.getAmount() != null) ? userDiamond.getAmount() : 0;

            diamondsAmount.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Recomputes the coin preview on every edit. Non-numeric text, or a count above
                // the balance, shows 0. Example: 250 diamonds at 40 percent gives 250*40 = 10000,
                // and 10000/100 = 100 coins. The integer division drops fractions, so 3 diamonds
                // at 40 percent gives 120/100 = 1 coin.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String diamond = String.valueOf(s);
                    if(StringUtil.isNumeric(diamond)){
                        if(Integer.parseInt(diamond) <= userDiamondAmount){
                            Integer coins = Integer.parseInt(diamond) * UserData.getInstance().getServer().getDiamondConfig().getConversionPercentage().intValue() / 100;
                            convertedCoinsAmount.setText(String.valueOf(coins));
                        }else{
                            convertedCoinsAmount.setText("0");
                        }
                    }else{
                        convertedCoinsAmount.setText("0");
                    }
                }
            });

            // Set after the watcher is attached, so this change fires onTextChanged and the
            // preview opens with the full balance already converted.
            diamondsAmount.setText(String.valueOf(userDiamondAmount));
            dialogBuilder.setTitle(StringUtil.getString(R.string.account_diamond_convert_coins_title));
            dialogBuilder.setPositiveButton(StringUtil.getString(R.string.general_okay), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The value checked here is the converted coin text from the preview, not
                        // the typed diamond count. A preview of 0 fails the greater-than-zero test
                        // and shows the error toast.
                        CharSequence input = convertedCoinsAmount.getText();
                        if(input == null || StringUtil.isEmpty(input.toString().trim()) || !StringUtil.isNumeric(input.toString().trim())){
                            updateUserActivity.showToast(StringUtil.getString(R.string.account_diamond_convert_coins_error));
                        } else{
                            Integer number = Integer.parseInt(input.toString().trim());
                            // userDiamond is the record read when this dialog opened, so the upper
                            // bound uses that balance rather than a fresh read.
                            if(number <= 0 || userDiamond == null || userDiamond.getAmount() == null || number > userDiamond.getAmount()){
                                updateUserActivity.showToast(StringUtil.getString(R.string.account_diamond_convert_coins_error));
                            } else{
                                // Both dialogs close only after the conversion call returns. If it
                                // throws, they stay open and the exception goes to
                                // ExceptionHandler.
                                convertDiamondsToCoins(UpdateUserAccountFragment.this, String.valueOf(number));
                                dialog.dismiss();
                                diamondDetailsDialod.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        ExceptionHandler.getInstance().handle(e);
                    }
                }
            });

            dialogBuilder.setNegativeButton(StringUtil.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });


            dialogBuilder.setView(diamondConvertToCoinsView);
            // On a finishing activity the dialog is never created or shown; the builder is simply
            // dropped.
            if (!updateUserActivity.isFinishing()) {
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Checks the VIP price against the balance captured when the VIP popup opened. If the balance
     * is enough, it asks for confirmation; on yes it closes the confirmation, the VIP popup and
     * the details popup, then passes the day count as a string to the inherited
     * convertDiamondsToVip. Example: with a monthly price of 10000, 90 days costs 30000, so a
     * balance of 25000 only gets the not-enough toast.
     */
    private void convertDiamondsIntoVipMembership(DialogInterface diamondsPopup, final DialogInterface popup, final Integer userDiamondAmount, Integer vipPriceAmount, final Integer vipDays) {
        try {
            // Equal values pass this test, so a balance exactly matching the price goes on to
            // confirmation.
            if (vipPriceAmount > userDiamondAmount) {
                updateUserActivity.showToast(R.string.account_diamond_vip_notenough);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(updateUserActivity);
                alertDialogBuilder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            popup.dismiss();
                            diamondsPopup.dismiss();
                            convertDiamondsToVip(UpdateUserAccountFragment.this, String.valueOf(vipDays));
                        } catch (Exception e) {
                            ExceptionHandler.getInstance().handle(e);
                        }
                    }
                }).setNegativeButton(StringUtil.getString(R.string.general_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            ExceptionHandler.getInstance().handle(e);
                        }
                    }
                });
                alertDialogBuilder.setMessage(R.string.account_diamond_vip_ask);
                if (!updateUserActivity.isFinishing()) {
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                }

            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }


    /**
     * Lists three VIP periods whose prices derive from one monthly price. Each convert button goes
     * through one shared click handler into convertDiamondsIntoVipMembership.
     */
    private void showDiamondConvertToVipmembershipPopup(Dialog diamondDetailsDialog) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.updateUserActivity);
            View vipMembershipView = ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.diamonds_converttovip_view, null);
            // The popup's only button is labelled cancel and just closes it.
            builder.setPositiveButton(StringUtil.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        ExceptionHandler.getInstance().handle(e);
                    }
                }
            });


            TextView conversionDiamondAmount = vipMembershipView.findViewById(R.id.account_diamond_convertvip_amount);
            conversionDiamondAmount.setText(StringUtil.getString(R.string.account_amount_diamond, getDiamondAmount()));

            final Diamond userDiamond = UserData.getInstance().getUser().getDiamond();
            final Integer userDiamondAmount = (userDiamond != null && userDiamond.getAmount() != null) ? userDiamond.getAmount() : 0;

            // Fallback monthly price, used when the server sends no diamond config or no monthly
            // amount.
            Integer amount30Vip = 10000;
            if (UserData.getInstance().getServer().getDiamondConfig() != null && UserData.getInstance().getServer().getDiamondConfig().getMonthlyVipAmount() != null) {
                amount30Vip = UserData.getInstance().getServer().getDiamondConfig().getMonthlyVipAmount();
            }

            TextView vip30Amount = vipMembershipView.findViewById(R.id.account_diamond_vip30_amount);
            vip30Amount.setText(String.valueOf(amount30Vip));
            TextView vip90Amount = vipMembershipView.findViewById(R.id.account_diamond_vip90_amount);
            // 90 and 180 days cost three and six times the monthly price, e.g. 10000 gives 30000
            // and 60000. The click handler uses the same multiples, so the shown and charged
            // prices match.
            vip90Amount.setText(String.valueOf(amount30Vip * 3));
            TextView vip180Amount = vipMembershipView.findViewById(R.id.account_diamond_vip180_amount);
            vip180Amount.setText(String.valueOf(amount30Vip * 6));

            builder.setView(vipMembershipView);
            // Created before the click handler so the handler can capture it and dismiss it after
            // a confirmed conversion.
            final AlertDialog popup = builder.create();

            // Effectively final copy of amount30Vip; the original is reassigned and so cannot be
            // captured by the anonymous class.
            final Integer vip30AmountFinal = amount30Vip;
            View.OnClickListener clickHandler = new View.OnClickListener() {
                public void onClick(View view) {
                    // An unmatched view id would leave 0 days at a price of 0. Only the three
                    // convert buttons below receive this handler.
                    Integer vipDay = 0;
                    Integer amountVip = 0;
                    switch (view.getId()) {
                        case R.id.account_diamond_vip30_convert:
                            vipDay = 30;
                            amountVip = vip30AmountFinal;
                            break;
                        case R.id.account_diamond_vip90_convert:
                            vipDay = 90;
                            amountVip = vip30AmountFinal * 3;
                            break;
                        case R.id.account_diamond_vip180_convert:
                            vipDay = 180;
                            amountVip = vip30AmountFinal * 6;
                            break;
                    }
                    // diamondDetailsDialog here is the method parameter. It is passed on so the
                    // confirmation can close the details popup as well.
                    convertDiamondsIntoVipMembership(diamondDetailsDialog, popup, userDiamondAmount, amountVip, vipDay);
                }
            };

            vipMembershipView.findViewById(R.id.account_diamond_vip30_convert).setOnClickListener(clickHandler);
            vipMembershipView.findViewById(R.id.account_diamond_vip90_convert).setOnClickListener(clickHandler);
            vipMembershipView.findViewById(R.id.account_diamond_vip180_convert).setOnClickListener(clickHandler);


            if (!updateUserActivity.isFinishing()) {
                popup.show();
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }


    /**
     * Builds the diamond details popup. It shows the balances, links to the coin and VIP
     * conversions, the cash value of the balance and any payout request status. Its payout button
     * is gated by the server's minimum payout.
     */
    private void showDiamondDetailPopup() {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.updateUserActivity);

            dialogBuilder.setTitle(StringUtil.getString(R.string.account_diamond_title));

            dialogBuilder.setNegativeButton(StringUtil.getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            View diamondDetailsView = ActivityStateManager.getInstance().getCurrentActivity().getViewFromLayout(R.layout.diamonds_detail_view, null);
            TextView diamondAmount = diamondDetailsView.findViewById(R.id.account_diamond_d_amount);
            diamondAmount.setText(StringUtil.getString(R.string.account_amount_diamond, getDiamondAmount()));

            TextView diamondAmount2 = diamondDetailsView.findViewById(R.id.account_diamond_d_amount2);
            diamondAmount2.setText(StringUtil.getString(R.string.account_amount_diamond, getDiamondAmount()));

            TextView coinAmount = diamondDetailsView.findViewById(R.id.account_diamond_d_coin_amount);
            coinAmount.setText(StringUtil.getString(R.string.account_amount_coins, getFormattedCoinAmount()));

            // These listeners read the diamondDetailsDialog field only when clicked. By then the
            // dialog created below has been stored in it.
            View callConvertView = diamondDetailsView.findViewById(R.id.diamond_converttocoin_layout);
            callConvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDiamondConvertToCoinPopup(diamondDetailsDialog);
                }
            });

            View vipConvertView = diamondDetailsView.findViewById(R.id.account_diamond_vip_viewdetails);
            vipConvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDiamondConvertToVipmembershipPopup(diamondDetailsDialog);
                }
            });


            TextView diamondCashExplain = diamondDetailsView.findViewById(R.id.account_diamond_cash_explain);
            // The minimum payout and unit price are prefixed with a dollar sign; the unit count is
            // passed as is.
            diamondCashExplain.setText(StringUtil.getString(R.string.account_diamond_cash_explain, "$"+UserData.getInstance().getServer().getDiamondConfig().getMinimumPayout(), "$"+UserData.getInstance().getServer().getDiamondConfig().getUnitPrice(),UserData.getInstance().getServer().getDiamondConfig().getUnitCount()));


            final TextView paymentMethodInfo = diamondDetailsView.findViewById(R.id.account_diamond_payment_info);
            // Stays 0 when there is no diamond record, no amount, or a non-positive amount. The
            // payout request then falls under any positive minimum.
            double earning = 0;
            if(UserData.getInstance().getUser().getDiamond() != null && UserData.getInstance().getUser().getDiamond().getAmount() != null && UserData.getInstance().getUser().getDiamond().getAmount() > 0){
                // whole units only: amount / unitCount is integer division
                Double earningD = UserData.getInstance().getUser().getDiamond().getAmount() / UserData.getInstance().getServer().getDiamondConfig().getUnitCount() * UserData.getInstance().getServer().getDiamondConfig().getUnitPrice();
                // Example: 2500 diamonds with a unit count of 1000 and a unit price of 5 gives
                // 2500/1000 = 2 units, and 2 * 5 = 10, shown as 10.0. 999 diamonds give 0 units
                // and an earning of 0.
                earning = CommonUtil.round(earningD,2);
            }

            TextView cashAmount = diamondDetailsView.findViewById(R.id.account_diamond_d_cash_amount);
            cashAmount.setText(" " + StringUtil.getString(R.string.account_diamond_earning) + ": $" + String.valueOf(earning));

            // Effectively final copy for the payout listener, since earning is reassigned above.
            final double finalEarning = earning;
            // Opens the payment method screen from the hosting activity; the details popup stays
            // open behind it.
            paymentMethodInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent paymentMethodActivity = new Intent(v.getContext(), PaymentMethodActivity.class);
                    UpdateUserAccountFragment.this.updateUserActivity.startActivity(paymentMethodActivity);
                }
            });

            final TextView requestPayment = diamondDetailsView.findViewById(R.id.account_diamond_request_payout);
            final TextView payoutStatus = diamondDetailsView.findViewById(R.id.account_diamond_payout_status);
            // The request button is visible by default. Only the P and A statuses hide it, so
            // users with R, T or no status can still request a payout.
            requestPayment.setVisibility(View.VISIBLE);

            // Payout amount shown in the status line. It is 0 when the record has no cash
            // conversion value.
            double payoutAmountFinal = 0;
            if(UserData.getInstance().getUser().getDiamond() != null){
                if(UserData.getInstance().getUser().getDiamond().getCashConversion() != null){
                    payoutAmountFinal = CommonUtil.round(UserData.getInstance().getUser().getDiamond().getCashConversion(),2);
                }
                // Statuses are compared as single-letter codes. A null or unknown code leaves the
                // status line and the request button untouched.
                if("P".equals(UserData.getInstance().getUser().getDiamond().getCashConversionStatus())){
                    payoutStatus.setText(StringUtil.getString(R.string.account_diamond_payout_status)+": $"+payoutAmountFinal+"  "+StringUtil.getString(R.string.account_diamond_payout_status_pending));
                    requestPayment.setVisibility(View.GONE);
                    payoutStatus.setVisibility(View.VISIBLE);
                }
                if("A".equals(UserData.getInstance().getUser().getDiamond().getCashConversionStatus())){
                    payoutStatus.setText(StringUtil.getString(R.string.account_diamond_payout_status)+": $"+payoutAmountFinal+"  "+StringUtil.getString(R.string.account_diamond_payout_status_approved));
                    requestPayment.setVisibility(View.GONE);
                    payoutStatus.setVisibility(View.VISIBLE);
                }
                // R and T show their status text but leave the request button visible.
                if("R".equals(UserData.getInstance().getUser().getDiamond().getCashConversionStatus())){
                    payoutStatus.setText(StringUtil.getString(R.string.account_diamond_payout_status)+": $"+payoutAmountFinal+"  "+StringUtil.getString(R.string.account_diamond_payout_status_rejected));
                    payoutStatus.setVisibility(View.VISIBLE);
                }
                if("T".equals(UserData.getInstance().getUser().getDiamond().getCashConversionStatus())){
                    payoutStatus.setText(StringUtil.getString(R.string.account_diamond_payout_status)+": $"+payoutAmountFinal+"  "+StringUtil.getString(R.string.account_diamond_payout_status_transferred));
                    payoutStatus.setVisibility(View.VISIBLE);
                }
            }
            requestPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // The minimum payout is truncated to an int before the comparison, so a minimum
                   // of 20.5 would accept an earning of 20.0. The earning is the one computed when
                   // the popup was built.
                   if(finalEarning < UserData.getInstance().getServer().getDiamondConfig().getMinimumPayout().intValue()){
                        updateUserActivity.showToast(StringUtil.getString(R.string.account_diamond_convertcash_warning, "$"+UserData.getInstance().getServer().getDiamondConfig().getMinimumPayout()));
                    }else{
                        // The details popup closes before the inherited convertDiamondsToCash is
                        // called with this fragment.
                        diamondDetailsDialog.dismiss();
                       convertDiamondsToCash(UpdateUserAccountFragment.this);
                    }
                }
            });

            dialogBuilder.setView(diamondDetailsView);
            if (!updateUserActivity.isFinishing()) {
                AlertDialog dialog = dialogBuilder.create();
                // Stored only when the dialog is shown, so on a finishing activity the field keeps
                // its previous dialog or null.
                diamondDetailsDialog = dialog;
                dialog.show();
            }

        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Rebuilds all controls on the saved root view from the current UserData. Before onCreateView
     * has stored a view it does nothing, because initControls returns on null.
     */
    public void updateAccountPage() {
        try {
            initControls(mViewGroup);
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Fills the account view from UserData and wires every action. It may run more than once on
     * the same view; setOnClickListener replaces the earlier listener on each view it sets, so
     * repeated runs do not stack those handlers.
     */
    private void initControls(final View encloser) throws Exception {
        if (encloser == null) {
            return;
        }
        // Shared by the name, email, password and language fields; key tells which field sent the
        // value. Empty values are rejected first with a generic toast. After that, an email must
        // match Patterns.EMAIL_ADDRESS and a password must be 4 to 15 characters. Returning false
        // reports the rejection to InputDialog.
        InputDialog.IResult resultHandler = new InputDialog.IResult() {

            @Override
            public boolean handle(String key, String value, List<SelectOption> selectedValues) {
                if (!StringUtil.isEmpty(value)) {
                    if ("text_email".equals(key) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                        mainActivity.showToast(StringUtil.getString(R.string.signup_email_error));
                        return false;
                    }
                    // The bounds are inclusive: "abc" (3 characters) fails, "abcd" and any
                    // 15-character password pass, and 16 characters fail.
                    if ("text_password".equals(key) && (value.length() < 4 || value.length() > 15)) {
                        mainActivity.showToast(StringUtil.getString(R.string.signup_password_error));
                        return false;
                    }
                    // A language pick changes the app locale from the selected option's key and is
                    // not sent through updateUserData. With no selected option nothing changes,
                    // but true is still returned.
                    if ("combo_application_language".equals(key)) {
                        SelectOption option = getSelectedOption(selectedValues);
                        if (option != null) {
                            Language.getInstance().changeLocale(option.getKey());
                        }
                    } else {
                        // Every other accepted key is saved under the "account" group, with the
                        // key mapped by geyKeyFromType.
                        updateUserData("account", geyKeyFromType(key), value, null);
                    }
                    return true;
                } else {
                    mainActivity.showToast(StringUtil.getString(R.string.general_error_empty_value));
                }
                return false;
            }

        };
        ImageView imageView = encloser.findViewById(R.id.account_profile_photo);

        // Loads the small profile image into the header view, passing the "circle" option.
        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient().downloadImage(UserData.getInstance().getUser(), "smallImage=true", imageView, "circle");

        RelativeLayout topUpCoinLayout = encloser.findViewById(R.id.account_action_topup_coins);
        RelativeLayout boostProfileLayout = encloser.findViewById(R.id.account_action_boostprofile);
        RelativeLayout activateVipLayout = encloser.findViewById(R.id.account_action_activatevip);

        // Each action tile gets a rounded background in its own color.
        CommonUtil.setViewRoundColor(topUpCoinLayout, updateUserActivity.getResources().getColor(R.color.dangerColor));
        CommonUtil.setViewRoundColor(boostProfileLayout, updateUserActivity.getResources().getColor(R.color.infoBlueColor));
        CommonUtil.setViewRoundColor(activateVipLayout, updateUserActivity.getResources().getColor(R.color.emeraldColor));

        //VIP MEMBERSHIP
        TextView vipStatus = encloser.findViewById(R.id.account_vip_status);
        // VIP counts as active only when the flag is set and a due date is present. The due date
        // is then shown and the activate tile hidden; otherwise the status text itself opens
        // VipActivity.
        if (UserData.getInstance().getUser().isVipMember()
                && !StringUtil.isEmpty(UserData.getInstance().getUser().getDueMembershipDate())) {
            vipStatus.setText(StringUtil.getString(R.string.account_vip_status_active, DateUtil.toShortStringTimestamp(UserData.getInstance().getUser().getDueMembershipDate())));
            activateVipLayout.setVisibility(View.GONE);
        } else {
            vipStatus.setText(StringUtil.getString(R.string.account_vip_status_not_active));
            vipStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent activateVipActivity = new Intent(encloser.getContext(), VipActivity.class);
                    startActivity(activateVipActivity);
                }
            });
        }

        //BOOST PROFILE
        TextView boostProfileStatus = encloser.findViewById(R.id.account_boostprofile_status);
        // A non-null usage is treated as a running boost: its end date is shown and the boost tile
        // hidden. Otherwise the status text opens BoostUpProfileActivity.
        CoinUsage lastBoostProfileUsage = getBoostProfileCoinUsage();
        if (lastBoostProfileUsage != null) {
            boostProfileStatus.setText(StringUtil.getString(R.string.account_boostprofile_active, DateUtil.toShortStringTimestamp(lastBoostProfileUsage.getEndDate())));
            boostProfileLayout.setVisibility(View.GONE);
        } else {
            boostProfileStatus.setText(StringUtil.getString(R.string.account_boostprofile_not_active));
            boostProfileStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent boostProfileActivity = new Intent(encloser.getContext(), BoostUpProfileActivity.class);
                    startActivity(boostProfileActivity);
                }
            });
        }
        //COINS
        TextView coinAmount = encloser.findViewById(R.id.account_coin_amount);
        coinAmount.setText(StringUtil.getString(R.string.account_amount_coins, getFormattedCoinAmount()));

        // These tile listeners are set even when the tile was hidden above.
        topUpCoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent topUpActivity = new Intent(encloser.getContext(), TopUpCoinsActivity.class);
                startActivity(topUpActivity);
            }
        });

        boostProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent boostProfileActivity = new Intent(encloser.getContext(), BoostUpProfileActivity.class);
                startActivity(boostProfileActivity);
            }
        });

        activateVipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent activateVipActivity = new Intent(encloser.getContext(), VipActivity.class);
                startActivity(activateVipActivity);
            }
        });

        //DIAMONDS
        TextView diamondAmount = encloser.findViewById(R.id.account_diamond_amount);
        diamondAmount.setText(StringUtil.getString(R.string.account_amount_diamond, getDiamondAmount()));

        TextView viewDiamondDetails = encloser.findViewById(R.id.account_diamond_viewdetails);

        viewDiamondDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiamondDetailPopup();
            }
        });

        ((TextWithLabel) encloser.findViewById(R.id.edit_name_group)).setValues(StringUtil.getString(R.string.signup_name), UserData.getInstance().getUser().getName()).registerOnclickListener("text_name", resultHandler);
        ((TextWithLabel) encloser.findViewById(R.id.edit_email_group)).setValues(StringUtil.getString(R.string.login_email), UserData.getInstance().getUser().getEmail()).registerOnclickListener("text_email", resultHandler);
        ((TextWithLabel) encloser.findViewById(R.id.edit_password_group)).setValues(StringUtil.getString(R.string.login_password), UserData.getInstance().getUser().getPassword()).registerOnclickListener("text_password", resultHandler);
        ((TextWithLabel) encloser.findViewById(R.id.account_language_group)).setSelectionList(Language.getInstance().getSupportedLanguages(getContext())).setValues(StringUtil.getString(R.string.application_language), Language.getInstance().getAppDefaultLanguageName(Language.getInstance().getAppDefaultLanguageCode(getContext(), true))).registerOnclickListener("combo_application_language", resultHandler);
        // Deletion needs confirmation: yes calls the inherited deleteAccount and then dismisses
        // the dialog, while no only dismisses it.
        final TextView deleteAccount = encloser.findViewById(R.id.button_delete_account);
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog = new AlertDialog.Builder(deleteAccount.getContext())
                        .setTitle(StringUtil.getString(R.string.general_confirmation))
                        .setMessage(StringUtil.getString(R.string.account_delete_msg))
                        .setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteAccount();
                                deleteDialog.dismiss();
                            }
                        })
                        .setNegativeButton(StringUtil.getString(R.string.general_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteDialog.dismiss();

                            }
                        }).create();
                deleteDialog.show();
            }
        });


        //VERIFY PHONE AND PHOTO
        if (!UserData.getInstance().getServer().isVerifyPhone() && !UserData.getInstance().getServer().isVerifyPhoto()) {
            // With neither phone nor photo verification enabled on the server, the whole
            // verification block is hidden and none of the checks below run.
            encloser.findViewById(R.id.verify_account_layout).setVisibility(View.GONE);
        } else {
            // A verified phone shows its number after the verified label.
            if (VerifyTypes.VERIFIED.equals(UserData.getInstance().getUser().getPhoneVerified())) {
                TextView verifiedPhoneTxt = encloser.findViewById(R.id.verify_phone_text);
                verifiedPhoneTxt.setText(StringUtil.getString(R.string.verified_phone) + "   " + UserData.getInstance().getUser().getMobile());
            }
            if (VerifyTypes.VERIFIED.equals(UserData.getInstance().getUser().getPhotoVerified())) {
                TextView verifiedPhotoTxt = encloser.findViewById(R.id.verify_photo_text);
                verifiedPhotoTxt.setText(StringUtil.getString(R.string.verified_photo));
                loadVerificationImage(encloser, null);
            } else {
                // For an unverified photo, a stored VERIFICATION_FILE_ID is parsed with
                // Long.parseLong. A non-numeric value throws out of initControls to the caller's
                // ExceptionHandler, and the rest of this setup is skipped.
                String verificationPhotoId = mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.VERIFICATION_FILE_ID);
                if (verificationPhotoId != null) {
                    loadVerificationImage(encloser, Long.parseLong(verificationPhotoId));
                }
            }
            // Each verification row is hidden when the server disables it. Click handlers are
            // attached only while that item is still unverified.
            if (!UserData.getInstance().getServer().isVerifyPhone()) {
                encloser.findViewById(R.id.verify_phone_layout).setVisibility(View.GONE);
            } else if (!VerifyTypes.VERIFIED.equals(UserData.getInstance().getUser().getPhoneVerified()) && UserData.getInstance().getServer().isVerifyPhone()) {
                View phoneVerificationLayout = encloser.findViewById(R.id.verify_phone_layout);
                phoneVerificationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent verifyPhoneActivity = new Intent(updateUserActivity, PhoneValidatorActivity.class);
                        updateUserActivity.startActivity(verifyPhoneActivity);
                    }
                });
            }
            if (!UserData.getInstance().getServer().isVerifyPhoto()) {
                encloser.findViewById(R.id.verify_photo_layout).setVisibility(View.GONE);
            } else if (!VerifyTypes.VERIFIED.equals(UserData.getInstance().getUser().getPhotoVerified()) && UserData.getInstance().getServer().isVerifyPhoto()) {
                View photoVerificationLayout = encloser.findViewById(R.id.verify_photo_layout);
                photoVerificationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Photo verification needs at least one profile photo. With none, an info
                        // dialog is shown instead of the validator.
                        if (UserData.getInstance().getUser().getProfilePhotos() == null || UserData.getInstance().getUser().getProfilePhotos().length == 0) {
                            InfoDialog.getInstance().showNeedProfilePhotoDialog();
                        } else {
                            Intent verifyPhotoActivity = new Intent(updateUserActivity, PhotoValidatorActivity.class);
                            updateUserActivity.startActivity(verifyPhotoActivity);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the verification photo in a circle-style view, loaded from the base URL's image
     * endpoint for the current user. With a non-null id, the URL also gets a timestamp, and the
     * user may get a toast asking for profile photos and a snackbar saying verification is in
     * progress.
     */
    private void loadVerificationImage(View encloser, Long verificationPhotoId) throws Exception {
        ImageView verifiedPhotoImageView = encloser.findViewById(R.id.verified_photo_img);
        verifiedPhotoImageView.setVisibility(View.VISIBLE);
        // Without an id the URL is the same on every load. With one, the current time in
        // milliseconds makes each request URL unique, so it cannot match an earlier request.
        String cacheBuster = "";
        if (verificationPhotoId != null) {
            cacheBuster = "&t=" + DateUtil.getCurrentDateInMillis();
        }
        String photoUrl = CommonUtil.getBaseUrl() + "/image?personId=" + UserData.getInstance().getUser().getId() + "&verificationPhoto=true&smallImage=true" + cacheBuster;
        if (verificationPhotoId != null) {
            // The toast shows when profile photos are null, or when the array is empty and the
            // hosting activity is set.
            if (UserData.getInstance().getUser().getProfilePhotos() == null || (UserData.getInstance().getUser().getProfilePhotos().length == 0 && updateUserActivity != null)) {
                updateUserActivity.showToast(StringUtil.getString(R.string.upload_photos_toverify));
            }
            // The snackbar also needs the hosting activity to report its own verification photo
            // id; 15000 is passed along with the text.
            if (!VerifyTypes.VERIFIED.equals(UserData.getInstance().getUser().getPhotoVerified()) && updateUserActivity != null && updateUserActivity.getVerificationPhotoId() != null) {
                updateUserActivity.showSnackBar(StringUtil.getString(R.string.verify_photo_in_progress), 15000);
            }
        }
        mainActivity.getDelegator().getClient().downloadImage(photoUrl, verifiedPhotoImageView, "circle");
    }

}
