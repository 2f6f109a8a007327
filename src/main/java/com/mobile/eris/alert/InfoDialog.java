/*
 * Shows the app's prompt dialogs on the activity that ActivityStateManager reports as current:
 * liking and rating the app, app update, dismissible info warnings, photo verification, profile
 * photo requests, and block confirmation. Each show method builds an AlertDialog for that activity
 * and stores it in a field so its button listeners can dismiss it. The dialog is shown only while
 * the activity is not finishing. Opt-outs are saved by writing "No" through the main activity
 * delegator's app storage. Info dialogs and the update prompt read their key back before showing,
 * while ASK_FOR_RATING is only written here. Any exception goes to ExceptionHandler instead of
 * reaching the caller.
 */
package com.mobile.eris.alert;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.SettingsLoader;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.profile.ProfileMenu;
import com.mobile.eris.remote.Client;

public class InfoDialog {

    /**
     * Single shared instance; its fields hold the most recently built dialog of each kind.
     */
    static InfoDialog instance = new InfoDialog();

    /**
     * appLikeDialog and appRatingDialog are built on first use and reused until the current
     * activity changes. The other dialogs are rebuilt on every call.
     */
    Dialog appLikeDialog;
    Dialog appRatingDialog;
    /**
     * Assigned only when a newer app version is reported, so it keeps any earlier dialog
     * otherwise.
     */
    Dialog appUpdateDialog;
    /**
     * One field shared by every info dialog id; each showInfoDialog call overwrites it.
     */
    Dialog infoDialog;
    Dialog verifyPhotoDialog;
    Dialog needProfilePhotoDialog;
    Dialog addProfilePhotoDialog;
    Dialog confirmBlockDialog;

    public static InfoDialog getInstance()
    {
        return instance;
    }

    /**
     * Asks whether the user likes the app. Yes opens the rating prompt, and no stores "No" under
     * ASK_FOR_RATING. The dialog is rebuilt whenever the current activity differs from the one it
     * was built on.
     */
    public void showAppLikeDialog()
    {
        try{
            final BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
            if(currentActivity == null)
                return;

            if(appLikeDialog == null || appLikeDialog.getOwnerActivity() != currentActivity)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The rating prompt opens before this dialog is dismissed. Yes
                                // does not write ASK_FOR_RATING here; the rating dialog writes it
                                // only if the user goes to the store.
                                showAppRatingDialog();
                                appLikeDialog.dismiss();
                            }
                        })
                        .setNegativeButton(StringUtil.getString(R.string.general_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                appLikeDialog.dismiss();
                                // putAsync stores the value without waiting for the write to
                                // finish.
                                ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.ASK_FOR_RATING, "No");
                            }
                        });

                builder.setMessage(StringUtil.getString(R.string.app_like_question));
                appLikeDialog = builder.create();
                appLikeDialog.setOwnerActivity(currentActivity);
            }
            // Showing a dialog on a finishing activity's window can fail in Android, so the dialog
            // is simply not shown then.
            if(!currentActivity.isFinishing())
                appLikeDialog.show();
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }
    }

    /**
     * Built from the app_rating layout and reused for the same activity in the same way as the
     * like dialog. Yes opens this package's store listing and stores "No" under ASK_FOR_RATING.
     * Later only dismisses, so the user can be asked again.
     */
    public void showAppRatingDialog()
    {
        try {
            final BaseActivity activity = ActivityStateManager.getInstance().getCurrentActivity();
            if(activity == null)
                return;

            if(appRatingDialog == null || appRatingDialog.getOwnerActivity() != activity)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View view = activity.getViewFromLayout(R.layout.app_rating, null);

                builder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // Tries the market: scheme first; if no app can handle it,
                                    // ActivityNotFoundException leads to the web listing for the
                                    // same package name.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                                } catch (ActivityNotFoundException anfe) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                                }

                                ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.ASK_FOR_RATING, "No");
                                appRatingDialog.dismiss();
                            }
                        })
                        .setNegativeButton(StringUtil.getString(R.string.general_later), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                appRatingDialog.dismiss();
                            }
                        });

                builder.setView(view);
                appRatingDialog = builder.create();
                appRatingDialog.setOwnerActivity(activity);
            }

            if(!activity.isFinishing())
                appRatingDialog.show();
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }
    }

    /**
     * The storage key doubles as the dialog id, so "do not show again" is remembered separately
     * for each warning.
     */
    public void showNudityStreamingWarningDialog()
    {
        showInfoDialog(AppStorageTypes.STREAMING_NUDITY_WARNING, StringUtil.getString(R.string.streaming_nudity_title), StringUtil.getString(R.string.streaming_nudity_msg));
    }

    public void showPolicyWarningDialog()
    {
        showInfoDialog(AppStorageTypes.POLICY_WARNING, StringUtil.getString(R.string.policy_warning_title), StringUtil.getString(R.string.policy_warning_msg));
    }

    /**
     * Returns false only when "No" is already stored under dialogId. Every other path returns
     * true, including when no activity is current or an exception was handled. Okay just
     * dismisses, while the do-not-show button saves "No" under dialogId.
     */
    private boolean showInfoDialog(final String dialogId, String title, String message)
    {
        try
        {
            // Read synchronously; a null or any other stored value lets the dialog show.
            String dontShow = ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(dialogId);
            if("No".equals(dontShow))
                return false;

            final BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
            if(currentActivity != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                View view = currentActivity.getViewFromLayout(R.layout.info_dialog, null);
                // Title and message go into the info_dialog layout's own views instead of the
                // builder's title and message.
                TextView titleTextView = (TextView) view.findViewById(R.id.info_dialog_title);
                TextView msgTextView = (TextView) view.findViewById(R.id.info_dialog_msg);

                titleTextView.setText(title);
                msgTextView.setText(message);

                builder.setPositiveButton(StringUtil.getString(R.string.general_okay), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Uses the listener's dialog argument instead of the infoDialog
                                // field, so it dismisses the dialog that was clicked even after a
                                // later call has replaced the field.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(StringUtil.getString(R.string.general_donotshowagain), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(dialogId, "No");
                                dialog.dismiss();
                            }
                        });

                builder.setView(view);
                // Rebuilt on every call, with no reuse by owner activity.
                infoDialog = builder.create();

                if(!currentActivity.isFinishing())
                    infoDialog.show();

                return true;
            }
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }

        return true;
    }

    /**
     * Yes sends a user without profile photos to the profile photo prompt instead of
     * PhotoValidatorActivity. Later just dismisses, and nothing is stored.
     */
    public void showVerifyPhotoNowDialog()
    {
        try {
            final BaseActivity activity = ActivityStateManager.getInstance().getCurrentActivity();
            if(activity == null)
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // A null photo array and an empty one are both treated as having no
                            // photos.
                            if(UserData.getInstance().getUser().getProfilePhotos() == null || UserData.getInstance().getUser().getProfilePhotos().length == 0){
                                InfoDialog.getInstance().showNeedProfilePhotoDialog();
                            }
                            else{
                                Intent intent = new Intent(activity, PhotoValidatorActivity.class);
                                activity.startActivity(intent);
                            }
                            verifyPhotoDialog.dismiss();
                        }
                    })
                    .setNegativeButton(StringUtil.getString(R.string.general_later), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            verifyPhotoDialog.dismiss();
                        }
                    });

            verifyPhotoDialog = builder.setTitle(StringUtil.getString(R.string.verify_photo_dialog_title))
                    .setMessage(StringUtil.getString(R.string.verify_photo_dialog_msg))
                    .create();

            if(!activity.isFinishing())
                verifyPhotoDialog.show();
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }
    }

    /**
     * Returns false when there is no current activity or the user stored "No" under
     * ASK_FOR_APP_UPDATE; otherwise it returns true, whether or not a dialog appeared.
     */
    public boolean showAppUpdateDialog()
    {
        try
        {
            final BaseActivity activity = ActivityStateManager.getInstance().getCurrentActivity();
            if(activity == null)
                return false;

            String noAnswer = ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(AppStorageTypes.ASK_FOR_APP_UPDATE);
            if("No".equals(noAnswer))
                return false;


            // Also requires the server info held by UserData; without it nothing is shown.
            if(activity != null && UserData.getInstance().getServer() != null)
            {
                // Compares the server's last version code with the installed versionCode from
                // PackageManager. For example, 42 against 41 shows the prompt, while 41 against 41
                // shows nothing.
                if(UserData.getInstance().getServer().getLastAppVersionCode() != null && UserData.getInstance().getServer().getLastAppVersionCode().intValue() > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final String appPackageName = activity.getPackageName();
                                    try {
                                        // Same store-then-web fallback as the rating dialog, but
                                        // nothing is written to storage.
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                    appUpdateDialog.dismiss();
                                }
                            })
                            .setNegativeButton(StringUtil.getString(R.string.general_later), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    appUpdateDialog.dismiss();
                                }
                            })
                            .setNeutralButton(StringUtil.getString(R.string.general_donotshowagain), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().putAsync(AppStorageTypes.ASK_FOR_APP_UPDATE, "No");
                                    appUpdateDialog.dismiss();
                                }
                            });

                    appUpdateDialog = builder.setTitle(StringUtil.getString(R.string.app_update_title))
                            .setMessage(StringUtil.getString(R.string.app_update_description))
                            .create();

                    if(!activity.isFinishing())
                        appUpdateDialog.show();
                }
            }
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }

        return true;
    }

    /**
     * Yes opens UpdateUserActivity on the photos tab, with the "activeTabIndex" extra set to
     * SettingsLoader.photosTabIndex. The intent is built with the application context but started
     * from the current activity.
     */
    public void showNeedProfilePhotoDialog()
    {
        try {
            final BaseActivity activity = ActivityStateManager.getInstance().getCurrentActivity();
            if(activity == null)
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(activity.getApplicationContext(), UpdateUserActivity.class);
                            intent.putExtra("activeTabIndex", SettingsLoader.photosTabIndex);
                            activity.startActivity(intent);
                            needProfilePhotoDialog.dismiss();
                        }
                    })
                    .setNegativeButton(StringUtil.getString(R.string.general_later), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            needProfilePhotoDialog.dismiss();
                        }
                    });

            needProfilePhotoDialog = builder.setTitle(StringUtil.getString(R.string.verify_need_profile_photo_title))
                    .setMessage(StringUtil.getString(R.string.verify_need_profile_photo_msg))
                    .create();

            if(!activity.isFinishing())
                needProfilePhotoDialog.show();
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }
    }

    public void showAddProfilePhotoDialog(){
        try{
            // Does nothing when the user already has at least one profile photo; otherwise it
            // shows the same photos-tab prompt with the profile_add_photo_info message.
            if(UserData.getInstance().getUser().getProfilePhotos() == null || UserData.getInstance().getUser().getProfilePhotos().length == 0){
                final BaseActivity activity = ActivityStateManager.getInstance().getCurrentActivity();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(activity.getApplicationContext(), UpdateUserActivity.class);
                                intent.putExtra("activeTabIndex", SettingsLoader.photosTabIndex);
                                activity.startActivity(intent);
                                addProfilePhotoDialog.dismiss();
                            }
                        })
                        .setNegativeButton(StringUtil.getString(R.string.general_later), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                addProfilePhotoDialog.dismiss();
                            }
                        });

                addProfilePhotoDialog = builder.setTitle(StringUtil.getString(R.string.verify_need_profile_photo_title))
                        .setMessage(StringUtil.getString(R.string.profile_add_photo_info))
                        .create();

                if(!activity.isFinishing())
                    addProfilePhotoDialog.show();
            }
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }
    }


    /**
     * Yes blocks through ProfileMenu.blockProfile with true as its third argument and hands
     * afterResult on unchanged. No only dismisses, so no block call is made.
     */
    public void showConfirmBlockDialog(Long fromProfileId, Long profileId, Client.RemoteAction afterResult)
    {
        try{

            final BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
            if(currentActivity == null)
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            builder.setPositiveButton(StringUtil.getString(R.string.general_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ProfileMenu.getInstance().blockProfile(fromProfileId, profileId, true, afterResult);
                            confirmBlockDialog.dismiss();
                        }
                    })
                    .setNegativeButton(StringUtil.getString(R.string.general_no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            confirmBlockDialog.dismiss();
                        }
                    });

            // Rebuilt on every call, so each confirmation carries the ids and afterResult passed
            // to that call.
            confirmBlockDialog = builder.setTitle(StringUtil.getString(R.string.general_confirmation))
                    .setMessage(StringUtil.getString(R.string.block_confirm_msg))
                    .create();

            if(!currentActivity.isFinishing())
                confirmBlockDialog.show();
        }
        catch (Throwable t){
            ExceptionHandler.getInstance().handle(t);
        }
    }
}
