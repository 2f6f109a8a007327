/*
 * Builds the settings screen inside MainActivity and handles downloading and installing an APK.
 * showSettings inflates the layout, sets row labels and click listeners, and reveals the install
 * row only under location and update conditions read from SessionState.DEFAULT. startDownload
 * queues the file named by the settings' location with a cancellable progress dialog and a
 * ResultCallback back to this object. installApk launches the package installer for a file path
 * through the app's FileProvider. As a ResponseHandler it builds no URL and ignores responses.
 */
package app.base2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.call.ResultCallback;
import app.chat.request.ResponseHandler;
import app.telbelor.edit.StoryUploader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DeviceInfo2;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.DownloadCompleteListener;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.AppConfig;
import com.mobile.eris.model.Location2;
import com.mobile.eris.model.ServerResponse;

import java.io.File;

public final class UserSettings implements ResponseHandler {

    /**
     * getInstance creates and caches its object in this field on first use; it is a different
     * object from INSTANCE.
     */
    public static UserSettings instance;
    public static final UserSettings INSTANCE = new UserSettings();

    public static UserSettings secondInstance;

    /**
     * Needs a non-null top activity and a URI whose path is a file. The file is exposed through
     * the FileProvider whose authority is the package name plus ".provider", and read permission
     * is granted to the installer. setFlags comes before addFlags, so the grant flag is not wiped.
     */
    public static void installApk(UserSettings instance, Uri uri) {

        BaseActivity activity = ActivityStack.getTopActivity();
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        File file = new File(uri.getPath());

        intent.setData(FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file));
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(intent);
    }

    public static UserSettings getInstance() {

        if (instance == null) {
            instance = new UserSettings();
        }
        return instance;
    }

    /**
     * Replaces MainActivity's content with the settings layout. The six account rows share one
     * UpdateUserActivity intent and differ only by tab index 0 to 5. Search settings, terms and
     * child-abuse use NavClickListener types 2, 0 and 1. The clear button gets the video cache
     * label. Any failure is reported and leaves whatever was built so far on screen.
     */
    public void showSettings() {

        try {

            final MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
            View userSettingsLayout = activity.getViewFromLayout(R.layout.user_settings, null);
                           userSettingsLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activity.showContent(userSettingsLayout, R.string.left_menu_settings);
            final View scroller = userSettingsLayout.findViewById(R.id.user_settings_scroll);
            // Posting defers the scroller runnable to a later UI pass, after showContent has added
            // the layout.
            scroller.post(new ContactSearchWatcher(scroller, 2));

            TextView
                    editAccountLabel     = (TextView)userSettingsLayout.findViewById(R.id.user_settings_edit_account),
                    editProfileLabel     = (TextView)userSettingsLayout.findViewById(R.id.user_settings_edit_profile),
                    editMyPhotosLabel = (TextView)userSettingsLayout.findViewById(R.id.user_settings_myphotos),
                    messageFilterLabel   = (TextView)userSettingsLayout.findViewById(R.id.user_settings_message_filter),
                    privacyLabel         = (TextView)userSettingsLayout.findViewById(R.id.user_settings_privacy),
                    notificationsLabel   = (TextView)userSettingsLayout.findViewById(R.id.user_settings_notifications),
                    searchSettingsLabel  = (TextView)userSettingsLayout.findViewById(R.id.user_settings_search_settings),
                    videoCacheLabel      = (TextView)userSettingsLayout.findViewById(R.id.user_settings_video_cache);

            ImageView videoCacheClearButton =     (ImageView) userSettingsLayout.findViewById(R.id.user_settings_video_cache_clear);

            View
                    aboutLabel           =     (TextView)     userSettingsLayout.findViewById(R.id.user_settings_about),
                    termsAndCondLabel    =     (TextView)     userSettingsLayout.findViewById(R.id.user_settings_terms_conditions),
                    childAbuseLabel      =     (TextView)     userSettingsLayout.findViewById(R.id.user_settings_child_abuse),
                    installApkLabel      =     (TextView)     userSettingsLayout.findViewById(R.id.user_settings_update_apk)
                    ;

            TextView showErrorsLabel = (TextView) userSettingsLayout.findViewById(R.id.user_settings_show_errors);

            editAccountLabel.setText(AppUtils.getString(R.string.user_settings_edit_account));
            editProfileLabel.setText(AppUtils.getString(R.string.user_settings_edit_profile));
            editMyPhotosLabel     .setText(AppUtils.getString(R.string.user_settings_myphotos));
            messageFilterLabel   .setText(AppUtils.getString(R.string.user_settings_message_filter));
            privacyLabel         .setText(AppUtils.getString(R.string.user_settings_privacy));
            notificationsLabel   .setText(AppUtils.getString(R.string.user_settings_notifications));
            searchSettingsLabel  .setText(AppUtils.getString(R.string.user_settings_search_settings));

            Intent updateUserIntent = new Intent(activity, UpdateUserActivity.class);
            editAccountLabel     .setOnClickListener(new TabIntentClickListener(updateUserIntent, activity, 0));
            editProfileLabel     .setOnClickListener(new TabIntentClickListener(updateUserIntent, activity, 1));
            editMyPhotosLabel     .setOnClickListener(new TabIntentClickListener(updateUserIntent, activity, 2));
            messageFilterLabel   .setOnClickListener(new TabIntentClickListener(updateUserIntent, activity, 3));
            privacyLabel         .setOnClickListener(new TabIntentClickListener(updateUserIntent, activity, 4));
            notificationsLabel   .setOnClickListener(new TabIntentClickListener(updateUserIntent, activity, 5));

            searchSettingsLabel  .setOnClickListener(new NavClickListener(activity, 2));

            // The cache size is read once, when the screen is built.
            videoCacheLabel      .setText(AppUtils.getString(R.string.settings_video_cache)
                                          + " (" + StoryUploader.getVideoCacheSize() + ")");

            videoCacheClearButton.setOnClickListener(new ActionClickListener(activity, videoCacheLabel));

            aboutLabel           .setOnClickListener(new ActionClickListener(this, activity, 1));
            termsAndCondLabel    .setOnClickListener(new NavClickListener(activity, 0));
            childAbuseLabel      .setOnClickListener(new NavClickListener(activity, 1));

            SessionState state = SessionState.DEFAULT;
            // state.settings must be set by now. A missing location ends setup and leaves the
            // install row as the layout defines it.
            Location2 location = state.settings.getLocation();
            if (location == null)
                return;

            // Row 2 always offers the install entry, row 1 only outside a store install
            if (location.getRow() != 2 && (DeviceInfo2.isInstalledFromStore((MainActivity) CallbackTask.getInstance().payload) || location.getRow() != 1))
                return;

            // Reached only for row 2, or row 1 without a store install; for example, row 1 on a
            // store install, or row 3, returned above.
            AppConfig settings = state.settings;
            // The row also needs one of three conditions: getMaxConnections above the installed
            // versionCode (the same test as the login update prompt), a server base URL containing
            // either of two test-host markers, or an account state of "L".
            boolean isUpdateAvailable = (settings != null && settings.getMaxConnections() != null && state.settings.getMaxConnections().intValue() > activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionCode),
                    isTestServer          = (AppHelper.getServerBaseUrl().contains("server2.") || AppHelper.getServerBaseUrl().contains("angelWeb")),
                    isLocal               = "L".equals(state.account.getState());
            if (!(isUpdateAvailable || isTestServer || isLocal)) return;

            // Only this path makes the row visible and clickable; every earlier return leaves it
            // untouched.
            installApkLabel.setVisibility(View.VISIBLE);
            installApkLabel.setOnClickListener(new SwitchClickListener(1));
        } catch (Throwable ex) {
            CrashReporter.INSTANCE.reportSafely(ex, true);
        }
    }

    /**
     * Shows a cancellable progress dialog with a maximum of 100 and queues a download of the
     * settings' location name as URL into the app storage directory. The result goes to a
     * ResultCallback on this object with code 21. The cancel listener is attached after enqueueing
     * because it needs the returned download id.
     */
    public void startDownload() {

        try {

            BaseActivity context = ActivityStack.getTopActivity();
            String message = AppUtils.getString(R.string.sharing_download_info);
            TaskProgressModel model = TaskProgressDialog.newModel(context);
            model.title = message;
            model.cancelButtonVisible = true;
            model.maxValue = 100;
            TaskProgressDialog progressDialog = model.owner;
            progressDialog.show(true);

            String url = SessionState.DEFAULT.settings.getLocation().getName();
            long id = CallbackTask.getInstance().enqueueDownload(context, url, new ResultCallback(this, progressDialog, 21), new ViewClickListener(progressDialog, 0), ApplicationExt.getInstance().storageDir, message);
            progressDialog.cancelListener = new DownloadCompleteListener(context, id, 1);
        } catch (Exception ex) {
            CrashReporter.INSTANCE.reportSafely(ex, true);
        }
    }

    /**
     * Responses are ignored, and onPreExecute returns null for every type.
     */
    @Override
    public void onPostExecute(MainActivity mainActivity, int type, ServerResponse response) {
    }

    @Override
    public String onPreExecute(MainActivity context, int type, Object... params) {
        return null;
    }
}
