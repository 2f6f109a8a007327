/*
 * Builds and shows the app's AlertDialogs on the activity at the top of ActivityStack: broadcast
 * warnings and info popups, update and new-app prompts, the profile-photo request, and block and
 * generic confirmations. Dialogs that a listener must dismiss later are kept in public fields, and
 * the listener classes in this package reach back into the manager to dismiss them. Each show
 * method must therefore assign its field before its buttons can be tapped. Most methods show
 * nothing when the activity is finishing, and they report any Throwable through CrashReporter
 * instead of throwing. A shared static instance is created when the class loads.
 */
package app.dialogs;

import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.base2.UserSettings;
import app.broadcast.EffectsHelper;
import app.chat.request.ActionCallback;
import app.links.LinkDialogListener;
import app.storage.ImageLoader;
import app.ui.DialogActionListener;
import app.ui.DialogClickHandler;
import app.util.ActionClickListener;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DeviceInfo2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Location2;

public final class DialogManager {
    /**
     * Set by showBroadcastWarning and dismissed by DismissDialogListener's default branch, which
     * showBroadcastWarning reaches with type 4.
     */
    public AlertDialog warningDialog;
    /**
     * Read and dismissed by UpdateCheckListener after it starts the in-app review flow.
     */
    public AlertDialog rateDialog;
    public AlertDialog profilePhotoDialog;
    /**
     * Shared by showUpdateDialog and showNewAppDialog, so whichever ran last owns it.
     * DismissDialogListener types 0 and 1 and UpdateOrProfileListener type 0 dismiss whatever it
     * holds when they run.
     */
    public AlertDialog updateDialog;
    public AlertDialog blockDialog;
    /**
     * Holds text of the form "message|type" that waits for showPendingBroadcast, which clears it
     * after every call.
     */
    public String pendingMessage = null;
    public AlertDialog secondaryDialog;

    public DialogManager() {
    }

    /**
     * Shows the queued pendingMessage as a broadcast info popup. For example, "Stream ended|2"
     * splits into the message "Stream ended" and color style 2. The finally block clears the
     * message even when parsing fails, so a malformed value is reported once and never retried.
     */
    public void showPendingBroadcast(BaseActivity activity) {
        try {
            // The contains check alone does not guarantee a second part. String.split drops
            // trailing empty strings, so "text|" yields one element, parts[1] throws, and the
            // catch reports it.
            if (!AppUtils.isEmpty(pendingMessage) && pendingMessage.contains("|")) {
                String[] parts = pendingMessage.split("\\|");
                Integer type = Integer.parseInt(parts[1]);
                showBroadcastInfo(activity, parts[0], type);
            }
        } catch (Exception ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(ex, true);
        } finally {
            pendingMessage = null;
        }
    }

    /**
     * Expects info in the form "message|url". The Yes button hands the url to LinkDialogListener,
     * and Later dismisses updateDialog through DismissDialogListener type 1. A value without a '|'
     * throws on infoParts[1] and is only reported.
     */
    public void showNewAppDialog(final String info) {
        try {
            Activity activity = ActivityStack.getTopActivity();
            if (activity != null && !AppUtils.isEmpty(info)) {
                String[] infoParts = info.split("\\|");
                String message = infoParts[0];
                String url = infoParts[1];
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                LinkDialogListener listener = new LinkDialogListener(this, 1, activity, url);
                builder.setPositiveButton(AppUtils.getString(R.string.general_yes), listener)
                        .setNegativeButton(AppUtils.getString(R.string.general_later), new DismissDialogListener(this, 1));
                String title = AppUtils.getString(R.string.new_app);
                builder.setTitle(title)
                        .setMessage(message);
                // Overwrites the same field that showUpdateDialog uses, so only the most recent of
                // the two prompts can be dismissed by its listeners.
                updateDialog = builder.create();
                if (!activity.isFinishing()) {
                    updateDialog.show();
                }
            }
        } catch (Throwable ex2) {
            CrashReporter crashReporter2 = CrashReporter.instance;
            crashReporter2.reportSafely(ex2, true);
        }
    }

    public void showProfilePhotoDialog() {
        try {
            BaseActivity activity = ActivityStack.getTopActivity();
            if (activity != null) {
                // If the top activity is finishing, the dialog is built on the MainActivity held
                // as CallbackTask's payload, and the isFinishing check below is then made against
                // that activity.
                activity = activity.isFinishing() ? ((MainActivity) CallbackTask.getInstance().payload) : activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                // Yes goes to UpdateOrProfileListener type 1, which opens UpdateUserActivity on
                // tab index 2. Later dismisses profilePhotoDialog through DismissDialogListener
                // type 2.
                builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new UpdateOrProfileListener(this, activity, 1)).
                        setNegativeButton(AppUtils.getString(R.string.general_later), new DismissDialogListener(this, 2));
                builder.setTitle(AppUtils.getString(R.string.verify_need_profile_photo_title))
                        .setMessage(AppUtils.getString(R.string.verify_need_profile_photo_msg));
                profilePhotoDialog = builder.create();
                if (!activity.isFinishing()) {
                    profilePhotoDialog.show();
                }
            }
        } catch (Throwable ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(ex, true);
        }
    }

    /**
     * Static, so no field is stored. The built dialog is returned even when it was not shown
     * because the activity is finishing. Null is returned when there is no top activity or
     * building fails. Yes forwards to DialogClickListener with the callback, and a null title
     * falls back to the generic confirmation string.
     */
    public static AlertDialog showConfirmDialog(String title, final String message, final AsyncCallback callback) {
        try {
            Activity parentActivity = ActivityStack.getTopActivity();
            if (parentActivity != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.RoundedDialog);
                DialogInterface.OnClickListener yesClickListener = new DialogClickListener(callback);
                builder.setPositiveButton(AppUtils.getString(R.string.general_yes), yesClickListener).
                        setNegativeButton(AppUtils.getString(R.string.general_cancel), new DialogActionListener(11));
                final String dialogTitle = (title != null) ? title : AppUtils.getString(R.string.general_confirmation);
                final AlertDialog dialog = builder.setTitle(dialogTitle)
                        .setMessage(message).create();
                if (!parentActivity.isFinishing()) {
                    dialog.show();
                }
                return dialog;
            }
        } catch (Throwable e) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(e, true);
        }
        return null;
    }

    /**
     * Shows the broadcast warning unless the user has opted out for this kind of broadcast.
     * Private and public broadcasting use different preference keys, and a stored "No" under the
     * key suppresses the dialog. When suppressed, onDismissListener is called directly with a null
     * dialog, so the caller continues as if the dialog had been closed. With
     * doNotShowCheckboxIfWarning true the preference is ignored, the dynamic message is made
     * visible, and the "do not show again" button is left out.
     */
    public void showBroadcastWarning( BaseActivity parentActivity, boolean doNotShowCheckboxIfWarning, String message, boolean isPrivateBroadcasting, final DialogInterface.OnDismissListener onDismissListener) {
        try {
            final String SHOW_BROADCAST_WARNING = isPrivateBroadcasting ? "SHOW_BROADCAST_WARNING_PRIVATE" : "SHOW_BROADCAST_WARNING_PUBLIC";
            // The key chosen above is the one read here and also the one given to
            // DialogClickHandler for the negative button, so both sides use the same preference.
            if (doNotShowCheckboxIfWarning || !"No".equals( ((ImageLoader) MainActivity.services.preferences).getPreference(SHOW_BROADCAST_WARNING))) {
                if (parentActivity != null) {
                    AlertDialog.Builder warningBuilder = new AlertDialog.Builder(parentActivity, R.style.RoundedDialog);
                    View warningView = parentActivity.getViewFromLayout(R.layout.broadcast_stream_warning, null);
                    if (doNotShowCheckboxIfWarning) {
                        ((TextView) warningView.findViewById(R.id.broadcast_warning_dynamic_msg)).setText(message);
                        ((TextView) warningView.findViewById(R.id.broadcast_warning_dynamic_msg)).setVisibility(View.VISIBLE);
                    }
                    DismissDialogListener listener = new DismissDialogListener(this, 4);
                    warningBuilder.setPositiveButton(AppUtils.getString(R.string.general_okay), listener);
                    if (!doNotShowCheckboxIfWarning) {
                        DialogClickHandler badlistener = new DialogClickHandler(this, SHOW_BROADCAST_WARNING, 4);
                        warningBuilder.setNegativeButton(AppUtils.getString(R.string.general_donotshowagain), badlistener);
                    }
                    TextView streamWarningBottomText = (TextView) warningView.findViewById(R.id.stream_warning_bottom_link);
                    // The bottom link opens TermsActivity through ViewClickListener type 0, with
                    // the parent activity as its target.
                    streamWarningBottomText.setOnClickListener(new ViewClickListener(parentActivity, 0));
                    warningBuilder.setView(warningView);
                    warningDialog = warningBuilder.create();
                    // The dismiss listener is attached only when the dialog is really shown. On a
                    // finishing activity, neither the dialog nor onDismissListener runs.
                    if (!parentActivity.isFinishing()) {
                        warningDialog.setOnDismissListener(onDismissListener);
                        warningDialog.show();
                    }
                }
            } else {
                onDismissListener.onDismiss(null);
            }
        } catch (Throwable ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(ex, true);
        }
    }


    /**
     * Yes routes to UpdateOrProfileListener type 0, which dismisses updateDialog and runs
     * checkInAppUpdate. Later dismisses it through DismissDialogListener type 0.
     */
    public void showUpdateDialog() {
        try {
            BaseActivity activity = ActivityStack.getTopActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new UpdateOrProfileListener(this, activity, 0)).
                        setNegativeButton(AppUtils.getString(R.string.general_later), new DismissDialogListener(this, 0));
                builder.setTitle(AppUtils.getString(R.string.app_update_title))
                        .setMessage(AppUtils.getString(R.string.app_update_description));
                updateDialog = builder.create();
                if (!activity.isFinishing()) {
                    updateDialog.show();
                }
            }
        } catch (Throwable ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(ex, true);
        }
    }


    /**
     * Nothing is sent when the dialog is shown. The ids, callback and payload are only captured by
     * BlockConfirmListener, and the block request goes out when Yes is tapped. No dismisses
     * blockDialog through DismissDialogListener type 3.
     */
    public void showBlockConfirm(final Long profileId, final Long targetId, final ActionCallback callback, final EffectsHelper payload) {
        try {
            Activity activity = ActivityStack.getTopActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                String yes = AppUtils.getString(R.string.general_yes);
                builder.setPositiveButton(yes, new BlockConfirmListener(this, callback, profileId, targetId, payload)).
                        setNegativeButton(AppUtils.getString(R.string.general_no), new DismissDialogListener(this, 3));
                String title = AppUtils.getString(R.string.general_confirmation);
                builder.setTitle(title)
                        .setMessage(AppUtils.getString(R.string.block_confirm_msg));
                blockDialog = builder.create();
                if (!activity.isFinishing()) {
                    blockDialog.show();
                }
            }
        } catch (Throwable ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(ex, true);
        }
    }

    /**
     * Tries the market: scheme first. When no app handles it and ActivityNotFoundException is
     * thrown, it falls back to the store's web page for the same package name. An exception from
     * the fallback call is not caught here.
     */
    public static void openPlayStore(BaseActivity baseActivity) {
        try {
            baseActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + baseActivity.getPackageName())));
        } catch (ActivityNotFoundException unused) {
            baseActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + baseActivity.getPackageName())));
        }
    }

    /**
     * Static info dialog that keeps no reference to itself. Its OK button is handled by
     * DialogActionListener type 8.
     */
    public static void showInfoDialog(String message) {
        try {
            Activity activity = ActivityStack.getTopActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogActionListener(8));
                String title = AppUtils.getString(R.string.info_msg_title);
                builder.setTitle(title)
                        .setMessage(message);
                AlertDialog dialog = builder.create();
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Throwable ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(ex, true);
        }
    }

    /**
     * Location row 2, or row 1 on an install not from the store, uses
     * UserSettings.secondInstance.startDownload() and skips Play. Otherwise Play's update info
     * goes to AppUpdateCallback. A null row throws and is reported.
     */
    public void checkInAppUpdate(BaseActivity activity) {
        try {
            Location2 currentLocation = SessionState.DEFAULT.settings.getLocation();
            if (currentLocation != null) {
                Integer row = currentLocation.getRow();
                if (row.equals(2) || (!DeviceInfo2.isInstalledFromStore((MainActivity) CallbackTask.getInstance().payload) && row.equals(1))) {
                    // Creates the shared UserSettings.secondInstance on first use, so
                    // startDownload always has an object to run on.
                    if (UserSettings.secondInstance == null) {
                        UserSettings.secondInstance = new UserSettings();
                    }
                    UserSettings.secondInstance.startDownload();
                    return;
                }
            }
            AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
            // Only a success listener is attached, so a failed update-info lookup produces no
            // callback from this method. AppUpdateCallback receives the manager and activity for
            // the next step.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateCallback(this, appUpdateManager, activity));
        } catch (Exception ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.reportSafely(ex, true);
        }
    }

    /**
     * Static popup with a custom layout whose colors come from payload. The mapping is: 1 is light
     * orange on black, 2 is pink on white, 3 is primary_dark on white, 4 is colorPrimary on white,
     * and any other value is white on black. Unlike the other show methods it has no catch, so
     * exceptions such as a missing activity go to the caller; showPendingBroadcast's catch covers
     * its own calls.
     */
    public static void showBroadcastInfo(BaseActivity activity, String message, int payload) {
        // A null argument falls back to the top activity of ActivityStack.
        activity = (activity != null) ? activity : ActivityStack.getTopActivity();
        int bgColor = R.color.white;
        int txtColor = R.color.black;
        if (payload == 1) {
            bgColor = R.color.lightOrange;
        } else if (payload == 2) {
            bgColor = R.color.pinkColor;
            txtColor = R.color.white;
        } else if (payload == 3) {
            bgColor = R.color.primary_dark;
            txtColor = R.color.white;
        } else if (payload == 4) {
            bgColor = R.color.colorPrimary;
            txtColor = R.color.white;
        }
        View layout = activity.getLayoutInflater().inflate(R.layout.broadcast_action_info, null);
        LinearLayout infoDialogLayout = (LinearLayout) layout.findViewById(R.id.broadcast_action_info);
        TextView infoTextView = (TextView) layout.findViewById(R.id.broadcast_action_info_text);
        AppCompatButton okButton = (AppCompatButton) layout.findViewById(R.id.broadcast_action_info_ok);
        infoDialogLayout.setBackgroundColor(activity.getResources().getColor(bgColor));
        infoTextView.setText(message);
        infoTextView.setTextColor(activity.getResources().getColor(txtColor));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialogNoTitle);
        // The activity becomes the layout's tag and the dialog later becomes the OK button's tag,
        // so ActionClickListener type 5 has both objects reachable from the views.
        layout.setTag(activity);
        View.OnClickListener listener = new ActionClickListener(5);
        okButton.setOnClickListener(listener);
        builder.setView(layout);
        // The dialog is created and tagged only for a live activity. On a finishing activity the
        // OK button never receives a dialog tag.
        if (!activity.isFinishing()) {
            final AlertDialog dialog = builder.create();
            okButton.setTag(dialog);
            dialog.show();
        }
    }

    /**
     * Single shared manager. UpdateCheckListener reaches the manager through it, while the other
     * listeners are given a manager in their constructors.
     */
    public static final DialogManager instance = new DialogManager();
}
