/*
 * Social-network helper used through a single shared instance. One part builds a horizontal strip
 * of share icons for popular apps found among the device's launcher activities, plus a "more"
 * icon; shareContent turns a tag and a value into an ACTION_SEND intent aimed at one app or at a
 * chooser. The other part decides whether social sign-up needs a birth date or gender. If it does,
 * it shows a dialog whose OK button is a SignUpDialogClickListener; if not, it calls login right
 * away. The _birthDate field is state shared across these calls: checkForSignUpMissingFields sets
 * it, setBirtDate fills it by reflection, and the dialog listener reads it.
 */
package com.mobile.eris.social;

import app.base2.ActivityStack;
import app.base2.DatePickerFragment;
import app.chat.image.FileUploader;
import helpers.ValueUtils;
import app.broadcast.conference.BirthDatePickerListener;
import com.mobile.eris.activity.GenderClickListener;
import tooltip.BannerPlacement;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.FormClickListener;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ActivityActionHandler;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.misc.ApplicationExt;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Social network integration utilities class
 */
public class SocialNetwork {
    /**
     * The single instance also holds the cached iconMargin and the _birthDate of the most recent
     * dialog, so that state is shared by all callers.
     */
    static SocialNetwork instance = new SocialNetwork();

    public static SocialNetwork getInstance() { return instance;}

    static String FACEBOOK = "com.facebook.katana";
    static String WHATSAPP = "com.whatsapp";
    static String ISTAGRAM = "com.instagram.android";
    static String TWITTER = "com.twitter.android";
    static String VIBER = "com.viber.voip";
    static String TELEGRAM = "org.telegram.messenger";
    static String YOUTUBE = "com.google.android.youtube";
    static String VKONTAKTE = "com.vkontakte.android";
    static String SNAPCHAT = "com.snapchat.android";
    static String TUMBLR = "com.tumblr";
    static String TIKTOK = "com.ss.android.ugc.trill";
    static String FLICKR = "com.yahoo.mobile.client.android.flickr";

    /**
     * The order of this array sets the order of icons in the share strip.
     */
    static String[] popularNetworks = {
            FACEBOOK, WHATSAPP, ISTAGRAM, TWITTER, VIBER, TELEGRAM, YOUTUBE, VKONTAKTE,
            SNAPCHAT, TUMBLR, TIKTOK, FLICKR};

    /**
     * A value of 0 means "not yet computed"; getMediaIcon fills it in on first use.
     */
    int iconMargin = 0;

    /**
     * Fetches all social network sharing application icons
     */
    public View getSharableList(final BaseActivity entity, final String valueTag, final String valueUrl, final String labelName) {
        try {
            // Any failure while building the strip is reported and makes the method return null,
            // so callers must handle a null view.
            View relativeLayout = entity.getViewFromLayout(R.layout.social_media_share, null);
            LinearLayout scrollView = (LinearLayout)relativeLayout.findViewById(R.id.social_media_share_layout);

            List<ActivityInfo> activityInfos = getSharableActivities(entity);
            int width = AppUtils.dpToPx(entity, 30);
            if (!CollectionUtils.isEmpty(activityInfos)) {
                for (ActivityInfo activitiInfo : activityInfos) {
                    Drawable icon = activitiInfo.loadIcon(entity.getPackageManager());
                    scrollView.addView(getMediaIcon(entity, activitiInfo, icon, width, valueTag, valueUrl, labelName));
                }
            }
            // The trailing "view more" icon passes a null ActivityInfo, the case that shareContent
            // handles by opening a chooser.
            Drawable icon = entity.getDrawable(R.drawable.icon_view_more);
            scrollView.addView(getMediaIcon(entity, null, icon, width, valueTag, valueUrl, labelName));
            return relativeLayout;
        }catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return null;
    }

    /**
     * On gender selected update tooltip message
     */
    public void onGenderSelected(Dialog dialog, View genderButton, boolean isMale) {
        int resourceId = R.string.user_selected_gender_female;
        if (isMale) {
            resourceId = R.string.user_selected_gender_male;
        }
        try{
            String value =  AppUtils.getString(resourceId);
            int counter = AppHelper.requestCounter;
            BannerPlacement placement = BannerPlacement.TOP;
            // The dialog is stored on the button under the input_dialog tag before the tooltip is
            // shown for 4000 ms above it.
            genderButton.setTag(R.id.input_dialog, dialog);
            AppHelper.showTooltipWithStyle(genderButton, value, placement, 4000, R.style.ToolTipLayoutHoianStyle2);
        }catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Get social sharing url
     */
    public String getAppSharingUrl() {
        String baseUrl = AppHelper.getServerBaseUrl().replace("api", "www").replace("server2", "www");
        return ValueUtils.newBuilderPair(baseUrl, "/").append(ApplicationExt.getInstance().appName.toLowerCase()).toString();
    }

    /**
     * Fetch or get all social sharing applications installed on the device
     */
    private List<ActivityInfo> getSharableActivities(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Only launcher activities are queried, so an app appears only if it has a launcher entry.
        // The flags do not affect which activities match.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        List<ResolveInfo> resolvedInfos = packageManager.queryIntentActivities(intent, 0);
        List<ActivityInfo> listSharableInfos = new ArrayList<>();

        // The outer loop over popularNetworks keeps the result in that array's order rather than
        // the PackageManager's. An app with several launcher activities adds one entry for each.
        for(String network : popularNetworks) {
            for (ResolveInfo resolveInfo : resolvedInfos) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                if (network.equals(activityInfo.packageName)) {
                    listSharableInfos.add(activityInfo);
                }
            }
        }
        return listSharableInfos;
    }

    /**
     * Get social media icon
     */
    private ImageView getMediaIcon(BaseActivity entity, ActivityInfo activityInfo, Drawable drawable, int width, String valueTag, String valueUrl, String label) {
        ImageView imageView = new ImageView(entity);
        int w = width;
        // The YouTube icon is made 1.5 times as large; for example, a width of 90 px gives 135 px
        // for both sides.
        if (activityInfo != null && YOUTUBE.equals(activityInfo.packageName)) {
            w = (int)Math.abs(width * 1.5);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
        // The margin is computed once from the first activity's density and then reused for every
        // icon and every later strip.
        if (iconMargin == 0) {
            iconMargin = AppUtils.dpToPx(entity, 7);
        }
        params.leftMargin = iconMargin;
        imageView.setLayoutParams(params);
        imageView.setImageDrawable(drawable);
        imageView.setOnClickListener(new FormClickListener(this, entity, activityInfo, valueTag, valueUrl, label));
        return imageView;
    }

    /**
     * Shares content through the given application, or through a chooser when none is given
     */
    public void shareContent(BaseActivity activity, ActivityInfo activityInfo, String valueTag, String valueUrl, String label) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            String value = null;
            String shareText = null;
            // A value of the form "path|text" is split into the stream path and extra text. A
            // limit of -1 keeps a trailing empty part, so "a|" gives shareText "". Parts after a
            // second pipe are ignored.
            if (valueUrl != null && valueUrl.contains("|")) {
                String[] pair = valueUrl.split("\\|", -1);
                value = pair[0];
                shareText = pair[1];
            }
            else {
                value = valueUrl;
            }
            // For EXTRA_TEXT the whole valueUrl is sent, including any "|text" part. Because
            // valueTag is dereferenced, a null tag throws and the exception is reported.
            if (valueTag.equals(Intent.EXTRA_TEXT)) {
                intent.putExtra(valueTag, valueUrl);
                intent.setType("text/plain");
            }
            else if (valueTag.equals(Intent.EXTRA_STREAM)) {
                 // The file is shared as a URI built from the path part, and the read-URI
                 // permission flag lets the receiving app open it.
                 intent.putExtra(valueTag, FileUploader.toShareableUri(new File(value)));
                if (shareText != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                }
                intent.setType("*/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // A non-null label replaces the MIME type set by either branch.
            if (label != null) {
                intent.setType(label);
            }
            if (activityInfo == null) {
                String title = AppUtils.getString(R.string.broadcast_bottommenu_share);
                activity.startActivity(Intent.createChooser(intent, title));
                return;
            }
            // When the target app cannot handle the intent, resolveActivity returns null and
            // nothing is started; the user gets no feedback.
            intent.setPackage(activityInfo.packageName);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Update gender icons
     */
    private void updateGenderIcons(Dialog dialog, BaseActivity entity, View relativeLayout) {
        try {
            RadioButton genderMButton = relativeLayout.findViewById(R.id.radioMale);
            RadioButton genderFButton = relativeLayout.findViewById(R.id.radioFemale);

            Drawable dMale = entity.getDrawable(R.drawable.icon_gender_male);
            Drawable dFemale = entity.getDrawable(R.drawable.icon_gender_female);
            float factor = 0.5f;
            // Both icons use bounds of half the male icon's intrinsic size. setCompoundDrawables
            // draws nothing unless bounds are set, which is why setBounds comes first.
            Rect bounds = new Rect(0, 0, (int)(dMale.getIntrinsicWidth() * factor), (int)(dMale.getIntrinsicHeight() * factor));
            dMale.setBounds(bounds);
            dFemale.setBounds(bounds);

            genderMButton.setCompoundDrawables(dMale , null, null , null);
            genderFButton.setCompoundDrawables(dFemale, null, null , null);

            // Male buttons get code 0 and female buttons get code 1, each paired with the dialog.
            genderMButton.setOnClickListener(new GenderClickListener(this, dialog, genderMButton, 0));
            genderFButton.setOnClickListener(new GenderClickListener(this, dialog, genderFButton, 1));
        }catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Set only when the dialog shows the birth date input; it keeps pointing at the last such
     * dialog's field.
     */
    AppCompatEditText _birthDate;

    /**
     * Set birthdate
     */
    public void setBirtDate(String birthdate) {
        // This method is looked up by name with getMethod, so renaming it or making it non-public
        // breaks the date picker setup. The resulting exception is caught and sign-up falls back
        // to a direct login.
        _birthDate.setText(birthdate);
    }

    /**
     * Checks if missing fields for social integration is available
     */
    public void checkForSignUpMissingFields(BaseActivity entity,
                                            boolean requiresMissingFields,
                                            SignUpListener callback,
                                            String socialId,
                                            String providerToken,
                                            String providerEmail,
                                            String birthDate,
                                            String gender,
                                            String path,
                                            String cultureId) {
        try {
            if (entity == null) {
                // When no activity is passed, the activity on top of the stack is used to inflate
                // and show the dialog.
                entity = ActivityStack.getTopActivity();
            }
            // When missing fields are not required, login is called with null birth date and
            // gender, and the callback is not null-checked.
            if (!requiresMissingFields) {
                ((ActivityActionHandler)callback).login(socialId, providerToken, providerEmail, null, null, path, cultureId);
                return;
            }

            // The dialog is shown only if at least one value is missing, and each input section is
            // visible only when its own value is empty.
            if (AppUtils.isEmpty(birthDate) || AppUtils.isEmpty(gender)) {

                View relativeLayout = entity.getViewFromLayout(R.layout.social_integration_fields,null);

                if (AppUtils.isEmpty(birthDate)) {
                    relativeLayout.findViewById(R.id.input_birthdate_wrapper).setVisibility(View.VISIBLE);
                    _birthDate = relativeLayout.findViewById(R.id.input_birthdate);

                    DatePickerFragment fragment = new DatePickerFragment();
                    Method setter = getClass().getMethod("setBirtDate", new Class[]{String.class});
                    fragment.selectedDate = DateUtils.timestampAfterDays(-2 * 3600);
                    fragment.target = this;
                    fragment.setter = setter;
                    fragment.adultOnly = true;
                    fragment.showAgeWarning = true;
                    // Removing the key listener prevents typing, so the date can be entered only
                    // through the picker opened on touch.
                    _birthDate.setKeyListener(null);
                    _birthDate.setOnTouchListener(new BirthDatePickerListener(fragment, entity));
                }
                else
                    relativeLayout.findViewById(R.id.input_birthdate_wrapper).setVisibility(View.GONE);

                if (AppUtils.isEmpty(gender))
                    relativeLayout.findViewById(R.id.input_gender_wrapper).setVisibility(View.VISIBLE);
                else
                    relativeLayout.findViewById(R.id.input_gender_wrapper).setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(entity, R.style.RoundedDialog);
                // The path and cultureId values become the listener's country and locale fields.
                builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new SignUpDialogClickListener(this, relativeLayout, birthDate, entity, gender, callback, socialId, providerToken, providerEmail, path, cultureId));
                builder.setView(relativeLayout);
                Dialog dialog = builder.create();
                // The gender icons are set up after create() so their listeners can hold the
                // dialog.
                updateGenderIcons(dialog, entity, relativeLayout);
                // The dialog cannot be cancelled, so pressing OK is the only way to leave it.
                dialog.setCancelable(false);
                dialog.show();
            }
            else if (callback != null) {
                ((ActivityActionHandler)callback).login(socialId, providerToken, providerEmail, birthDate, gender, path, cultureId);
            }
        }catch (Exception e) {
            // After any failure, including a failure to build the dialog, login still runs with
            // the values received.
            CrashReporter.instance.reportSafely(e, true);
            if (callback != null) {
                ((ActivityActionHandler)callback).login(socialId, providerToken, providerEmail, birthDate, gender, path, cultureId);
            }
        }
    }
}
