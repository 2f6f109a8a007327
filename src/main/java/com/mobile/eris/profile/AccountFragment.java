/*
 * Builds the account screen of the profile section. onCreateView inflates the layout, fills it
 * from the shared SessionState.DEFAULT account and settings, then calls updateUserEarnings.
 * bindProfileView attaches click handlers; each handler object holds this fragment plus an integer
 * that selects its action. refreshProfileView runs the same binding again on the stored rootView,
 * so it depends on onCreateView having run first. The static helpers build the diamond detail
 * dialog, the VIP conversion dialog and its confirmation on updateUserActivity, and each shows its
 * dialog only while that activity is not finishing.
 */
package com.mobile.eris.profile;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.broadcast.DismissListener;
import app.payout.PayoutFragment;
import app.storage.ImageLoader;
import app.util.ActionClickListener;
import app.util.AppGlobals.AppSession;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.AppGlobals.ErrorLogger;
import app.util.PurchaseCallback;
import app.util.AppHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.AbuseTypeCallback;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.CoinUsage;
import com.mobile.eris.model.DiamondAmount;
import com.mobile.eris.model.Rule;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

public class AccountFragment extends UpdateUserFragment{

    /**
     * Set again on every bind to the account username, with "@" added in front when the username
     * is not blank.
     */
    public String username;
    /**
     * Taken from the AppSession payload in onCreateView. bindProfileView and showVerifiedPhoto
     * read its services, so both need onCreateView to have run first.
     */
    public MainActivity activity;
    /**
     * Stored so refreshProfileView can bind again without inflating a new view. It stays null
     * until onCreateView inflates, and in that case bindProfileView returns at once.
     */
    public View rootView;
    public AlertDialog dialog;
    /**
     * Assigned only when showDiamondDetailDialog actually shows its dialog, so it keeps the
     * earlier value when the activity is finishing.
     */
    public AlertDialog coinDetailDialog;
    public PayoutFragment photoHelper;

    public static final int DEFAULT_INDEX = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the inflate throws, view is still null and null is returned after the error is
        // reported. If a later step throws, the inflated view is returned with its binding
        // incomplete.
        View view = null;
        try {
            // A payload that is not a MainActivity throws ClassCastException, which the catch
            // below reports.
            activity = (MainActivity) AppSession.getInstance().payload;
            view = inflater.inflate(R.layout.update_user_account_fragment, container, false);
            this.rootView = view;
            bindProfileView(view);
            updateUserEarnings(this);
            return view;
        }catch (Throwable e){
            ErrorLogger.instance.reportSafely(e,true);
        }

        return view;
    }

    public final void bindProfileView(View view) {
        if(view == null){
            return;
        }

        // One validator instance is the click listener for the name, username, email, password and
        // language fields. The username field also gets a second, separate instance as its text
        // validator.
        final ProfileFieldValidator listener = new ProfileFieldValidator(this);

        final ImageView imageView = (ImageView) view.findViewById(R.id.account_profile_photo);
        ((ImageLoader) ((MainActivity) AppSession.getInstance().payload).services.imageLoader)
                .loadProfilePhoto(SessionState.DEFAULT.account, "mobileApp=true", imageView, "circle");

        final RelativeLayout topupCoinslayout = (RelativeLayout) view.findViewById(R.id.account_action_topup_coins);
        final RelativeLayout activeVipLayout = (RelativeLayout) view.findViewById(R.id.account_action_activatevip);

        TextView widget = (TextView) view.findViewById(R.id.account_vip_status);
        // The active text needs both isVip and a non-empty end date, and in that case the
        // activate-VIP row is hidden. Otherwise the status label shows the not-active text and
        // becomes clickable with navigation index 0.
        if (SessionState.DEFAULT.account.isVip() && !AppUtils.isEmpty(SessionState.DEFAULT.account.getVipEndDate())) {
            Timestamp vipEndDate = SessionState.DEFAULT.account.getVipEndDate();
            widget.setText(AppUtils.getString(R.string.account_vip_status_active,
                    vipEndDate == null ? "" : DateUtils.format(DateUtils.toDate(vipEndDate), "dd/MM/yyyy", null)));
            activeVipLayout.setVisibility(View.GONE);
        } else{
            widget.setText(AppUtils.getString(R.string.account_vip_status_not_active));
            widget.setOnClickListener(new AccountNavigationClickListener(this, view, 0));
        }

        widget = (TextView) view.findViewById(R.id.account_boostprofile_status);
        // A null usage means no boost is recorded, so the label shows the not-active text and gets
        // navigation index 1. A usage with a null expiry shows the active text with an empty date.
        CoinUsage usage = getBoostProfileCoinUsage();
        if (usage != null) {
            Timestamp boostEndDate = usage.getExpiryDate();
            widget.setText(AppUtils.getString(R.string.account_boostprofile_active,
                    boostEndDate == null ? "" : DateUtils.format(DateUtils.toDate(boostEndDate), "dd/MM/yyyy", null)));
        }else{
            widget.setText(AppUtils.getString(R.string.account_boostprofile_not_active));
            widget.setOnClickListener(new AccountNavigationClickListener(this, view, 1));
        }

        widget = (TextView) view.findViewById(R.id.account_coin_amount);
        widget.setText(AppUtils.getString(R.string.account_amount_coins, getFormattedCoinAmount()));

        // The top-up row always navigates with index 2. The activate-VIP row gets index 3 even
        // when it was hidden above.
        topupCoinslayout.setOnClickListener(new AccountNavigationClickListener(this, view, 2));
        activeVipLayout.setOnClickListener(new AccountNavigationClickListener(this, view, 3));

        widget = (TextView) view.findViewById(R.id.account_coin_viewtransactions);
        widget.setOnClickListener(new AccountActionClickListener(this, 3));
        view.findViewById(R.id.account_coindiamond_refresh).setOnClickListener(new AccountActionClickListener(this, 7));

        widget = (TextView) view.findViewById(R.id.account_diamond_amount);
        widget.setText(AppUtils.getString(R.string.account_amount_diamond, getDiamondAmount()));

        widget = (TextView) view.findViewById(R.id.account_diamond_viewdetails);
        widget.setOnClickListener(new AccountActionClickListener(this, 8));

        view.findViewById(R.id.account_coin_wrapper).setOnClickListener(new ActionClickListener(16));

        TextWithLabel textField = view.findViewById(R.id.edit_name_group);
        textField.setValues(AppUtils.getString(R.string.signup_name),SessionState.DEFAULT.account.getName())
                .registerOnclickListener("text_name", listener);

        // For example "anna" becomes "@anna". A blank or null username is shown unchanged, with no
        // "@".
        username = SessionState.DEFAULT.account.getUsername();
        if(!AppUtils.isBlank(username)){
            username = "@" + username;
        }
        textField = view.findViewById(R.id.edit_username_group);
        // Only the username field gets the extra description line and a text validator besides its
        // click listener.
        textField.setValues(AppUtils.getString(R.string.signup_username), username, AppUtils.getString(R.string.account_username_description))
                .registerTextValidator(new ProfileFieldValidator(this))
                .registerOnclickListener("text_username", listener);

        textField = view.findViewById(R.id.edit_email_group);
        textField.setValues(AppUtils.getString(R.string.login_email),SessionState.DEFAULT.account.getEmail())
                .registerOnclickListener("text_email", listener);

        textField = view.findViewById(R.id.edit_password_group);
        textField.setValues(AppUtils.getString(R.string.login_password),SessionState.DEFAULT.account.getPassword())
                .registerOnclickListener("text_password", listener);

        textField = view.findViewById(R.id.account_language_group);
        PurchaseCallback languageHelper = PurchaseCallback.getPurchaseInstance();
        Context context = getContext();
        ArrayList<Rule> languages = new ArrayList<>();
        try {
            // The fixed list of 13 codes sets each Rule's index from 0 to 12 in this order. The
            // key is the locale's language code and the value is its display name. The entry whose
            // code equals getDefaultLanguage(context, true) is marked selected; if none matches,
            // nothing is selected. If the loop throws, the entries added before the failure are
            // still attached below.
            String[] codes = "en,de,es,fr,it,ja,no,pt,ru,sv,tr,uk,zh".split(",");
            String currentLanguage = languageHelper.getDefaultLanguage(context, true);
            int index = 0;
            for (String code : codes) {
                Locale locale = Locale.forLanguageTag(code);
                Rule language = new Rule(0);
                language.setKey(locale.getLanguage());
                language.setValue(PurchaseCallback.getDisplayLanguage(locale.getLanguage()));
                language.setIndex(index);
                languages.add(language);
                if (locale.getLanguage() != null && locale.getLanguage().equals(currentLanguage)) {
                    language.setSelected(true);
                }
                index++;
            }
        } catch (Exception e) {
            ErrorLogger.instance.reportSafely(e, true);
        }
        // The displayed value is worked out again from getDefaultLanguage rather than read from
        // the Rule marked selected.
        textField.setSelectionList(languages)
                .setValues(AppUtils.getString(R.string.application_language),
                    PurchaseCallback.getPurchaseInstance().getDisplayLanguage(
                        PurchaseCallback.getPurchaseInstance().getDefaultLanguage(getContext(), true))).
                registerOnclickListener("combo_application_language",listener);

        view.findViewById(R.id.button_delete_account_wrapper).setOnClickListener(new DeleteAccountClickListener(this, view.findViewById(R.id.button_delete_account_wrapper)));

        // Status "VE" shows the verified text and loads the verification photo with no time
        // suffix. For any other status, a stored VERIFICATION_FILE_ID is removed when the status
        // is "NV", and otherwise it is parsed as a long and passed on. A value that is not numeric
        // throws NumberFormatException out of this method, to the catch in onCreateView or
        // refreshProfileView.
        if("VE".equals(SessionState.DEFAULT.account.getVerificationStatus()) ) {
            TextView textWidget = (TextView) view.findViewById(R.id.verify_photo_text);
            textWidget.setText(AppUtils.getString(R.string.verified_photo));
            showVerifiedPhoto(view, null);
        }else{
            if(((ImageLoader) activity.services.preferences).getValue("VERIFICATION_FILE_ID") != null){
                if("NV".equals(SessionState.DEFAULT.account.getVerificationStatus())){
                    ((ImageLoader) activity.services.preferences).removeValue("VERIFICATION_FILE_ID");
                }else{
                    showVerifiedPhoto(view, Long.parseLong(((ImageLoader) activity.services.preferences).getValue("VERIFICATION_FILE_ID")));
                }
            }
        }

        // The row is hidden when photo verification is disabled. It becomes clickable with action
        // 4 only when verification is enabled and the status is not "VE".
        if(!SessionState.DEFAULT.settings.isPhotoVerificationEnabled()){
            view.findViewById(R.id.verify_photo_layout).setVisibility(View.GONE);
        }else if(!"VE".equals(SessionState.DEFAULT.account.getVerificationStatus()) && SessionState.DEFAULT.settings.isPhotoVerificationEnabled()){
            view.findViewById(R.id.verify_photo_layout).setOnClickListener(new AccountActionClickListener(this, 4));
        }

        view.findViewById(R.id.account_theme_layout).setOnClickListener(new AccountActionClickListener(this, 5));

    }

    /**
     * Only whether the argument is null matters. A non-null value adds the current time to the
     * URL, so each call requests a different address. It also shows a toast when the account has
     * no photos, and a 15000 ms snackbar when the status is not "VE" and updateUserActivity holds
     * a verificationFileId. A null argument loads the plain URL and shows no messages.
     */
    public final void showVerifiedPhoto(View view, Long date) {
        final ImageView imageView = (ImageView) view.findViewById(R.id.verified_photo_img);
        imageView.setVisibility(View.VISIBLE);
        String suffix = "";
        if(date != null){
            suffix = "&t=" + DateUtils.currentTimeMillis();
        }
        // The address is built from the stored base URL and the account id, and always asks for
        // the small verification image.
        String URL= AppHelper.getStoredBaseUrl() + "/image?personId=" + SessionState.DEFAULT.account.getId() + "&verificationPhoto=true&smallImage=true" + suffix;
        if(date != null){
            if((SessionState.DEFAULT.account.getPhotos() == null || SessionState.DEFAULT.account.getPhotos().length == 0) && updateUserActivity != null){
                updateUserActivity.showToast(AppUtils.getString(R.string.upload_photos_toverify));
            }
            if(!"VE".equals(SessionState.DEFAULT.account.getVerificationStatus()) && updateUserActivity != null && updateUserActivity.verificationFileId != null){
                updateUserActivity.showSnackBar(AppUtils.getString(R.string.verify_photo_in_progress), 15000);
            }
        }
        ((ImageLoader) activity.services.imageLoader).loadImage(URL, imageView, "circle");
    }

    /**
     * setOnClickListener replaces the previous handlers, so binding again does not stack
     * listeners. Before onCreateView, rootView is null and nothing happens.
     */
    public final void refreshProfileView() {
        try {
            bindProfileView(rootView);
        }catch (Exception e){
            ErrorLogger.instance.reportSafely(e,true);
        }
    }

    /**
     * Refuses when cost exceeds balance: with a balance of 15000 and a cost of 10000 the yes/no
     * confirmation appears, but with a cost of 30000 only a toast is shown. The yes button passes
     * both dialogs, the option and 4 to AbuseTypeCallback. A null balance or cost throws on
     * unboxing and is reported.
     */
    public static void confirmVipConversion(AccountFragment fragment, AlertDialog parentDialog, DialogInterface dialogInterface,
            Integer balance, Integer cost, Integer option) {
        try {
            if (cost.intValue() > balance.intValue()) {
                fragment.updateUserActivity.showToast(R.string.account_diamond_vip_notenough);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.updateUserActivity, R.style.RoundedDialog);
            builder.setPositiveButton(AppUtils.getString(R.string.general_yes),
                    new AbuseTypeCallback(fragment, dialogInterface, parentDialog, option, 4))
                    .setNegativeButton(AppUtils.getString(R.string.general_no), new DismissListener(25));
            builder.setMessage(R.string.account_diamond_vip_ask);
            if (!fragment.updateUserActivity.isFinishing()) {
                builder.create().show();
            }
        } catch (Exception e) {
            ErrorLogger.instance.reportSafely(e, true);
        }
    }

    /**
     * The balance is 0 when the account has no diamonds or no amount, and the price falls back to
     * 10000 when diamond settings or their VIP price are missing. With that fallback the three
     * rows show 10000, 30000 and 60000. Each convert button gets a RotateClickListener holding the
     * balance and price captured here, with option 0, 1 or 2. The cancel action is set as the
     * positive button.
     */
    public static void showConvertToVipDialog(AccountFragment fragment, AlertDialog parentDialog) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.updateUserActivity, R.style.RoundedDialog);
            // The content view is inflated through the top activity of ActivityStack, while the
            // builder uses fragment.updateUserActivity.
            View convertView = ActivityStack.getTopActivity().getViewFromLayout(R.layout.diamonds_converttovip_view, null);
            builder.setPositiveButton(AppUtils.getString(R.string.general_cancel), new DismissListener(26));
            ((TextView) convertView.findViewById(R.id.account_diamond_convertvip_amount))
                    .setText(AppUtils.getString(R.string.account_amount_diamond, fragment.getDiamondAmount()));
            Integer defaultPrice = 10000;
            DiamondAmount diamonds = SessionState.DEFAULT.account.getDiamonds();
            Integer balance = diamonds != null && diamonds.getAmount() != null ? diamonds.getAmount() : Integer.valueOf(0);
            Integer price = SessionState.DEFAULT.settings.getDiamondSettings() != null
                    && SessionState.DEFAULT.settings.getDiamondSettings().getVipPrice() != null
                    ? SessionState.DEFAULT.settings.getDiamondSettings().getVipPrice() : defaultPrice;
            // prices for 30, 90 and 180 days of VIP
            ((TextView) convertView.findViewById(R.id.account_diamond_vip30_amount))
                    .setText(String.valueOf(price));
            ((TextView) convertView.findViewById(R.id.account_diamond_vip90_amount))
                    .setText(String.valueOf(price.intValue() * 3));
            ((TextView) convertView.findViewById(R.id.account_diamond_vip180_amount))
                    .setText(String.valueOf(price.intValue() * 6));
            builder.setView(convertView);
            AlertDialog convertDialog = builder.create();
            convertView.findViewById(R.id.account_diamond_vip30_convert)
                    .setOnClickListener(new RotateClickListener(fragment, parentDialog, convertDialog, balance, price, 0));
            convertView.findViewById(R.id.account_diamond_vip90_convert)
                    .setOnClickListener(new RotateClickListener(fragment, parentDialog, convertDialog, balance, price, 1));
            convertView.findViewById(R.id.account_diamond_vip180_convert)
                    .setOnClickListener(new RotateClickListener(fragment, parentDialog, convertDialog, balance, price, 2));
            if (!fragment.updateUserActivity.isFinishing()) {
                convertDialog.show();
            }
        } catch (Throwable e) {
            ErrorLogger.instance.reportSafely(e, true);
        }
    }

    /**
     * Shows diamond and coin balances with handlers for actions 0, 1, 2 and 6. The monetization
     * link appears only when the limit is greater than 0; a null limit counts as 0 and hides its
     * layout. Unlike the VIP dialog, getDiamondSettings() is read here without a null check, so a
     * missing value throws and is reported.
     */
    public static void showDiamondDetailDialog(AccountFragment fragment) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.updateUserActivity, R.style.RoundedDialog);
            builder.setTitle(AppUtils.getString(R.string.account_diamond_title));
            builder.setNegativeButton(AppUtils.getString(R.string.general_cancel), new DismissListener(27));
            View detailView = ActivityStack.getTopActivity().getViewFromLayout(R.layout.diamonds_detail_view, null);
            ((TextView) detailView.findViewById(R.id.account_diamond_viewtransactions))
                    .setOnClickListener(new AccountActionClickListener(fragment, 0));
            ((TextView) detailView.findViewById(R.id.account_diamond_d_amount))
                    .setText(AppUtils.getString(R.string.account_amount_diamond, fragment.getDiamondAmount()));
            ((TextView) detailView.findViewById(R.id.account_diamond_d_coin_amount))
                    .setText(AppUtils.getString(R.string.account_amount_coins, fragment.getFormattedCoinAmount()));
            detailView.findViewById(R.id.account_diamond_d_coin_amount_wrapper).setOnClickListener(new ActionClickListener(15));
            detailView.findViewById(R.id.diamond_converttocoin_layout).setOnClickListener(new AccountActionClickListener(fragment, 1));
            detailView.findViewById(R.id.diamond_converttodiamond_layout).setOnClickListener(new AccountActionClickListener(fragment, 2));
            detailView.findViewById(R.id.account_diamond_vip_viewdetails).setOnClickListener(new AccountActionClickListener(fragment, 6));
            if ((SessionState.DEFAULT.settings.getDiamondSettings().getMonetizationLimit() != null
                    ? SessionState.DEFAULT.settings.getDiamondSettings().getMonetizationLimit().intValue() : 0) > 0) {
                TextView linkView = (TextView) detailView.findViewById(R.id.account_diamond_monetization_link);
                // The OR adds the underline while keeping the view's existing paint flags.
                linkView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | linkView.getPaintFlags());
                View monetizationLink = detailView.findViewById(R.id.account_diamond_monetization_link);
                ScreenshotResultCallback callback = new ScreenshotResultCallback(fragment, detailView, 1);
                monetizationLink.setOnClickListener(new ProfileViewClickListener(fragment, callback, 0));
            } else {
                detailView.findViewById(R.id.account_diamond_monetization_layout).setVisibility(View.GONE);
            }
            builder.setView(detailView);
            if (!fragment.updateUserActivity.isFinishing()) {
                (fragment.coinDetailDialog = builder.create()).show();
            }
        } catch (Throwable e) {
            ErrorLogger.instance.reportSafely(e, true);
        }
    }

}
