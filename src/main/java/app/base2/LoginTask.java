/*
 * Drives sign-in against the server and applies the result to the app. login sends a type-1
 * request on the session's request client. autoLogin instead hands the stored credentials to an
 * integrity check with a callback. onPreExecute builds the login URL from the credentials, device
 * flags, integrity data and location. onPostExecute then either reports the failure and opens
 * LoginActivity or an account chooser, or stores the returned account, credentials and state,
 * switches to the main screen and may show rating, policy or update prompts. requestPending keeps
 * logins from overlapping and is cleared only when a type-1 response arrives. loadSessionData
 * fills SessionState.DEFAULT from local caches without any request.
 */
package app.base2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.call.BroadcastOverlay;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.dialogs.DialogManager;
import app.dialogs.UpdateCheckListener;
import helpers.ValueUtils;
import app.story.StoryCache;
import app.ui.ChatPhotoController;
import app.ui.DialogActionListener;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.DeviceInfo2;
import app.util.IntegrityChecker;
import app.util.LocationHelper;
import app.util.VersusSession;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.SignupActivity;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.common.UserData;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.AppConfig;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.profile.MultipleAccountsDialog;

import org.json.JSONException;

/**
 * Every field is public mutable state that login, autoLogin, the two callbacks and loadSessionData
 * read and write across calls.
 */
public final class LoginTask implements ResponseHandler {

    public static void updateMultipleAccountsWarning(BaseActivity activity, String userName) {

        try {
            String loginUserName = ((ImageLoader) MainActivity.session.prefs).getValue("USER_NAME"),
                    password     = ((ImageLoader) MainActivity.session.prefs).getValue("PASSWORD");

            if (AppUtils.isNullOrEmpty(loginUserName) || AppUtils.isNullOrEmpty(password)) return;

            // If this is the signup activity - show it allways
            if (!(activity instanceof SignupActivity)) {

                // Hide the warning if no user name is given or the same account is already logged in
                if (userName == null) {
                    activity.findViewById(R.id.multiple_accounts_warning).setVisibility(View.GONE);
                    return;
                } else {
                    // First subst any domain from the logged in userName
                    if (loginUserName != null) {

                        // Only the text before the first '@' is kept, then trimmed; a name without
                        // '@' is just trimmed, so the final equals is exact and case-sensitive.
                        if (loginUserName.contains("@"))
                            loginUserName = loginUserName.substring(0, loginUserName.indexOf("@")).trim();
                        else
                            loginUserName = loginUserName.trim();
                    }

                    // Now subst any domain from the user name we are trying to login with
                    if (userName.contains("@"))
                        userName = userName.substring(0, userName.indexOf("@")).trim();
                    else
                        userName = userName.trim();

                    // Finally - compare them and hide the warning if they are the same
                    if (loginUserName.equals(userName)) {
                        activity.findViewById(R.id.multiple_accounts_warning).setVisibility(View.GONE);
                        return;
                    }

                }
            }

            // Show the warning in all other cases
            activity.findViewById(R.id.multiple_accounts_warning).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // A failure, such as a missing warning view, is reported and leaves the view's
            // visibility as it was.
            CrashReporter.INSTANCE.reportSafely(ex, true);
        }
    }

    /**
     * Credentials of the latest login call. A failed login clears them unless the response code is
     * 1016.
     */
    public String userName, password;
    public boolean fromAutoLogin, finishOnSuccess;

    /**
     * requestPending makes login and autoLogin return early until the type-1 response reaches
     * onPostExecute.
     */
    public boolean requestPending, hasStoredAccounts;
    /**
     * The login screen passed to the current login, or null. It decides whether a failure is shown
     * on that screen or by starting LoginActivity, and which autoLogin value onPreExecute sends.
     */
    public LoginActivity loginActivity;

    public boolean loggedIn;
    /**
     * currentAccount and serverConfig mirror what was last given to SessionState.DEFAULT;
     * loadSessionData fills each only while it is null.
     */
    public Booking currentAccount;
    /**
     * Profiles parsed from a code-1016 failure response; login resets this to null at the start of
     * every call.
     */
    public Booking[] accounts;
    public AppConfig serverConfig;

    /**
     * Starts a server login unless one is pending. accounts and the three credential fields are
     * overwritten before the pending check, so an ignored call still changes what onPostExecute
     * later reads. loginActivity is replaced only when a request is really sent.
     */
    public final void login(String userName, String password, LoginActivity loginActivity, boolean fromAutoLogin) {

        try {
            accounts = null;
            this.fromAutoLogin = fromAutoLogin;
            this.userName = userName;
            this.password = password;

            if (requestPending) return;
            requestPending = true;
            // The request type 1 selects the login branches of onPreExecute and onPostExecute, and
            // onPreExecute reads the first two params as user name and password.
            this.loginActivity = loginActivity;

            ((ImageLoader) MainActivity.session.requestClient).sendRequest(this, 1, false, userName, password);

            // The contacts layout is reset unless fromAutoLogin is false and loginActivity is
            // null.
            if (fromAutoLogin || loginActivity != null)
                 ((MainActivity) CallbackTask.getInstance().payload).setLastContactsLayout(null);

        } catch (Throwable ex) {
            CrashReporter.INSTANCE.reportSafely(ex, true);
        }
    }

    /**
     * Signs in again with stored credentials. It does nothing without a top activity, while
     * LoginActivity or SignupActivity is on top, while a request is pending, or without prefs. The
     * screen test compares exact class names, so subclasses of those screens do not stop it. With
     * auto-login off or a credential missing, it opens LoginActivity instead. Otherwise it runs
     * the integrity check with a CallbackTask carrying this handler, code 24 and the credentials.
     */
    public final void autoLogin(boolean isSplashScreen) {

        try {
            BaseActivity activity = ActivityStack.getTopActivity();
            if (activity == null) return;

            if (activity.getClass().getName().equals(LoginActivity.class.getName())) return;
            if (activity.getClass().getName().equals(SignupActivity.class.getName())) return;
            if (requestPending) return;

            VersusSession sess = MainActivity.session;
            // Outside the splash screen, the session state's timers are stopped before the prefs
            // and credential checks, so they stay stopped even if a later check returns.
            if (!isSplashScreen && sess.state != null) {
                ((BroadcastOverlay) sess.state).stopTimers();
            }

            if (sess.prefs == null) return;

            String userName = ((ImageLoader) sess.prefs).getValue("USER_NAME");
            String password = ((ImageLoader) sess.prefs).getValue("PASSWORD");
            String autoLogin = ((ImageLoader) sess.prefs).getValue("AUTO_LOGIN");
            // Only the exact value "false" disables auto-login; a missing AUTO_LOGIN value leaves
            // it enabled.
            if ("false".equals(autoLogin) || AppUtils.isNullOrEmpty(userName) || AppUtils.isNullOrEmpty(password)) {
                Intent intent = new Intent((MainActivity) CallbackTask.getInstance().payload, LoginActivity.class);
                ((MainActivity) CallbackTask.getInstance().payload).startActivityForResult(intent, 5);
                return;
            }

            try {
                // Integrity-check failures are caught here, so the outer catch only sees errors
                // from the earlier steps.
                IntegrityChecker.INSTANCE.check(activity, SessionState.DEFAULT.settings.getUserAgent(), userName, true, new CallbackTask(this, 24, userName, password));
            } catch (Throwable ex) {
                CrashReporter.INSTANCE.reportSafely(ex, true);
            }

        } catch (Throwable ex) {
            CrashReporter.INSTANCE.reportSafely(ex, true);
        }
    }

    /**
     * Restores the server config and account from local caches into SessionState.DEFAULT, each
     * only while still null. When the config cache is not ready, has no entry or fails to load,
     * setSettings gets null. serverConfig then stays null, so the next call tries the cache again.
     */
    public final void loadSessionData() {

        if (serverConfig == null) {
            DataCacheManager cacheManager = DataCacheManager.getInstance();
            AppConfig config;
            try {
                // The cache is read only when DataCacheManager is ready and a serverConfigData
                // entry exists; otherwise config is null and no error is reported.
                if (cacheManager.isReady() && LocationHelper.hasCacheEntry("serverConfigData"))
                    config = (AppConfig) LocationHelper.loadCached(AppConfig.class, "serverConfigData");
                else
                    config = null;
            } catch (Exception ex) {
                CrashReporter.INSTANCE.reportSafely(ex, false);
                config = null;
            }
            SessionState.DEFAULT.setSettings(serverConfig = config);
        }

        if (currentAccount == null) {
            SessionState.DEFAULT.setAccount(currentAccount = DataCacheManager.getInstance().getUserConfig());

            // Restore the nickname from the stored preferences when the cached account has none
            if (currentAccount != null && AppUtils.isNullOrEmpty(currentAccount.getNickname())) {
                PrefsManager prefsManager = PrefsManager.getInstance();
                // The key is the fixed prefix plus the booking id of the session's account; for
                // example, booking id 42 gives "LOTOEN_42".
                String key = "LOTOEN_" + SessionState.DEFAULT.account.getBookingId();
                SessionState.DEFAULT.account.setNickname(prefsManager.prefs.getValue(key));
            }
        }
    }

    /**
     * Handles the replies for this handler. Type 1 is login: a failure shows an error, a chooser
     * or LoginActivity, and a success stores the account and switches screens. A successful type
     * 49 or 50 clears the session state, and 50 also reopens LoginActivity. An unsuccessful 49 or
     * 50, and any other type, is ignored.
     */
    @Override
    public final void onPostExecute(MainActivity mainActivity, int type, ServerResponse response) throws JSONException {

        if (type == 1) { // do login

            // Cleared on success and failure alike, so the next login or autoLogin call is not
            // blocked.
            requestPending = false;
            if (!response.isSuccess()) {

                // getCode() is compared with equals, so only an Integer 1016 matches and a null
                // code counts as an ordinary failure. In the 1016 case the credentials are kept
                // and the response data is parsed into accounts.
                boolean hasMultipleAccounts = (response.getCode() != null && response.getCode().equals(1016));
                if (!hasMultipleAccounts) {
                    userName = null; password = null;
                }

                // With no login screen, LoginActivity is started, flagged with hasMultipleAccounts
                // for 1016. With a login screen, its progress dialog is closed and either a dialog
                // with the server message or the account chooser is shown.
                if (loginActivity == null) {

                    Intent intent = new Intent(mainActivity, LoginActivity.class);

                    if (hasMultipleAccounts) {
                        accounts = app.security.AppUtils.parseProfiles(response.getData());
                        intent.putExtra("hasMultipleAccounts", true);
                    }

                    mainActivity.startActivityForResult(intent, 5);
                } else {

                    if (loginActivity.progressDialog != null && loginActivity.progressDialog.isShowing())
                        loginActivity.progressDialog.dismiss();

                    if (!hasMultipleAccounts) {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(loginActivity, R.style.RoundedDialog);
                        builder2.setPositiveButton(AppUtils.getString(R.string.general_okay), new DismissDialogListener(2))
                                .setTitle      (AppUtils.getString(R.string.login_failed))
                                .setMessage    (response.getMessage());

                        builder2.create().show();
                    } else {
                        accounts = app.security.AppUtils.parseProfiles(response.getData());
                        try {

                            MultipleAccountsDialog accountsDialog = new MultipleAccountsDialog();
                            accountsDialog.showAccountChooser(accounts);

                        } catch (Exception ex) {
                            CrashReporter.INSTANCE.reportSafely(ex, true);
                        }
                    }
                }
                return;
            }

            SessionState state = SessionState.DEFAULT;
            // Only the first parsed profile becomes the current account and the session's account.
            state.setAccount(currentAccount = app.security.AppUtils.parseProfiles(response.getData())[0]);
            // the old generation's request client (com.mobile.eris.remote.Client) reads the account from UserData
            try {
                UserData.getInstance().setUser(JSONToModel.getInstance().toPeople(response.getData())[0]);
                JSONToModel.getInstance().updatePersonStateData(response.getData().getJSONObject("state"));
            } catch (Exception ex) {
                CrashReporter.INSTANCE.reportSafely(ex, true);
            }

            // The account is cached before loggedIn is set. The stored USER_NAME and PASSWORD are
            // then replaced by the account's getType and getGroup values, which autoLogin and
            // updateMultipleAccountsWarning read back.
            DataCacheManager.getInstance().saveUserConfig(currentAccount, true);
            loggedIn = true;

            ((ImageLoader) MainActivity.session.prefs).setValue("USER_NAME", currentAccount.getType());
            ((ImageLoader) MainActivity.session.prefs).setValue("PASSWORD", currentAccount.getGroup());

            app.security.AppUtils.updateCurrentUser(response.getData().getJSONObject("state"));
            ChatPhotoController.photosLoaded = false;

            if (loginActivity != null)
                loginActivity.finish();

            // openHome runs only when finishOnSuccess is set, no login screen started the request
            // and it was not an automatic login; every other success calls showMainScreen(true).
            if (finishOnSuccess && loginActivity == null && !fromAutoLogin) {

                mainActivity.openHome();
            } else
                mainActivity.showMainScreen(true);

            // Clean up background workflows
            BaseActivity currentActivity = ActivityStack.getTopActivity();
            // Unlike autoLogin's class-name test, instanceof here also matches subclasses of the
            // login and signup screens.
            if (currentActivity != null && (currentActivity instanceof LoginActivity||currentActivity instanceof SignupActivity))
                currentActivity.finish();

            // Accounts in state "R" or "D" skip the login counter and all three prompts; the story
            // settings at the end are cached for every state.
            if (!"R".equals(state.account.getState()) && !"D".equals(state.account.getState())) {
                int times = 0;
                // LOGIN_TIMES holds the count of counted logins as a decimal string; when absent,
                // counting starts from 0, so the first login stores "1".
                String timesStr = ((ImageLoader) MainActivity.session.prefs).getValue("LOGIN_TIMES");
                if (timesStr != null)
                    times = Integer.parseInt(timesStr);

                times++;

                ((ImageLoader) MainActivity.session.prefs).setValue("LOGIN_TIMES", String.valueOf(times));

                // The rating prompt comes on every tenth login until ASK_FOR_RATING is set; for
                // example, stored "9" becomes 10 and asks. When it asks, the policy warning and
                // update check are skipped. So at 30, with ASK_FOR_RATING unset, only the rating
                // prompt appears even though 30 is a multiple of 3.
                boolean askForRating = (((ImageLoader) MainActivity.session.prefs).getValue("ASK_FOR_RATING") == null && times % 10 == 0);
                if (askForRating) {

                    DialogManager dialogs = DialogManager.instance;
                    try {
                        if (DeviceInfo2.isInstalledFromStore((MainActivity) CallbackTask.getInstance().payload)) {
                            MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
                            if (activity != null) {
                                // The rate dialog kept on DialogManager is built once per owner
                                // activity and reused; a different activity gets a new dialog in
                                // the same field.
                                if (dialogs.rateDialog == null || dialogs.rateDialog.getOwnerActivity() != activity) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                                    builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new UpdateCheckListener(activity, 1))
                                           .setNegativeButton(AppUtils.getString(R.string.general_no), new DialogActionListener(10));
                                    builder.setMessage(AppUtils.getString(R.string.app_like_question));
                                    dialogs.rateDialog = builder.create();
                                    dialogs.rateDialog.setOwnerActivity(activity);
                                }
                                // A finishing activity cannot safely host a new dialog window, so
                                // show is skipped then.
                                if (!activity.isFinishing())
                                    dialogs.rateDialog.show();
                            }
                        }
                    } catch (Throwable ex) {
                        CrashReporter.INSTANCE.reportSafely(ex, true);
                    }

                } else {
                    // Show warning?
                    DialogManager dialogs = DialogManager.instance;
                    String title = AppUtils.getString(R.string.policy_warning_title);
                    String message = AppUtils.getString(R.string.policy_warning_msg).trim();
                    try {
                        // The policy warning shows on each such login until POLICY_WARNING is
                        // exactly "No". Unlike the rate dialog, it is rebuilt every time.
                        if (!"No".equals(((ImageLoader) MainActivity.session.prefs).getValue("POLICY_WARNING"))) {
                            MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
                            if (activity != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                                View dialogView = activity.getViewFromLayout(R.layout.info_dialog, null);
                                ((TextView) dialogView.findViewById(R.id.info_dialog_title)).setText(title);
                                ((TextView) dialogView.findViewById(R.id.info_dialog_msg)).setText(message);
                                builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogActionListener(13))
                                       .setNegativeButton(AppUtils.getString(R.string.general_donotshowagain), new DialogActionListener(12));
                                builder.setView(dialogView);
                                dialogs.warningDialog = builder.create();
                                if (!activity.isFinishing())
                                    dialogs.warningDialog.show();
                            }
                        }
                    } catch (Throwable ex) {
                        CrashReporter.INSTANCE.reportSafely(ex, true);
                    }

                    // Should update?
                    if (times % 3 == 0) {
                        try {
                            MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
                            if (activity != null) {
                                AppConfig settings = state.settings;
                                // An update is offered when the settings' getMaxConnections value
                                // is above the installed versionCode. Missing settings or a
                                // missing value skip the offer, and a failing package lookup is
                                // reported.
                                if (settings != null && settings.getMaxConnections() != null && state.settings.getMaxConnections().intValue()
                                        > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                                    builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new UpdateCheckListener(activity, 0))
                                           .setNegativeButton(AppUtils.getString(R.string.general_later), new DialogActionListener(9));
                                    dialogs.updateDialog = builder.setTitle(AppUtils.getString(R.string.app_update_title))
                                                                  .setMessage(AppUtils.getString(R.string.app_update_description)).create();
                                    if (!activity.isFinishing())
                                        dialogs.updateDialog.show();
                                }
                            }
                        } catch (Throwable ex) {
                            CrashReporter.INSTANCE.reportSafely(ex, true);
                        }
                    }
                }
            }

            // cache stories settings from session
            StoryCache.getInstance().setStories(state.account.getHistory());
        } else if ((type == 49 || type == 50) && response.isSuccess()) {

            // Only a successful 49 or 50 reply gets here; 50 then opens LoginActivity with the
            // same request code 5 as the other login redirects.
            mainActivity.clearSessionState();
            if (type == 50)
                mainActivity.startActivityForResult(new Intent(mainActivity, LoginActivity.class), 5);
        }
    }

    /**
     * Returns the request URL: the login URL with its query parameters for type 1, the timeout URL
     * for 49 and 50, and null for any other type.
     */
    @Override
    public final String onPreExecute(MainActivity context, int type, Object... params) {

        if (type == 1) { // do login

            // The location helper is created on first use so that its parameters can be appended
            // at the end of the URL.
            if (MainActivity.session.locationHelper == null)
                MainActivity.session.locationHelper = new LocationHelper();

            String deleteRequest;
            // delReqAcc carries the loginActivity.accountMap entry for the typed user name, or an
            // empty value when there is no login screen or no entry.
            if (loginActivity == null || (deleteRequest = (String) loginActivity.accountMap.get(String.valueOf(params[0]))) == null)
                deleteRequest = "";

            // Apart from userName and password, values are appended as they are. autoLogin is
            // "true" exactly when no login screen started the request.
            StringBuilder url = new StringBuilder(AppUtils.getString(R.string.server_auth_dologin)).append("?")
                      // ApiRequest2 encodes each value; '^' stands for an '&' inside a value
                      .append("userName=").append(String.valueOf(params[0]).replace('&', '^'))
                      .append("&password=").append(String.valueOf(params[1]).replace('&', '^'))
                      .append("&lang=").append(ApplicationExt.getInstance().language)
                      .append("&autoLogin=").append(String.valueOf(loginActivity == null))
                      .append("&deviceId2=").append(DeviceInfo2.INSTANCE.deviceId2)
                      .append("&deviceId3=").append(DeviceInfo2.INSTANCE.deviceId3)
                      .append("&deviceId4=").append(DeviceInfo2.INSTANCE.deviceId4)
                      .append("&aiNotEm=").append(DeviceInfo2.INSTANCE.isNotRooted)
                      .append("&aiFromSto=").append(DeviceInfo2.INSTANCE.isFromStore)
                      .append("&delReqAcc=").append(deleteRequest)

                      // Integrity Data
                      .append("&sha1=").append(ApplicationExt.getInstance().getSha1())
                      .append("&aindata=").append(ApplicationExt.getInstance().getAindata())

                      // Stories
                      .append("&showStories=").append(PrefsManager.getInstance().storyStore.isShowStories());

            // Location Data
            LocationHelper locationHelper = (LocationHelper) MainActivity.session.locationHelper;
            // A location request starts only once per helper; buildLocationParams is appended in
            // either case.
            if (!locationHelper.locationRequested)
                locationHelper.requestLocation(true);

            return url.append(locationHelper.buildLocationParams()).toString();
        }

        if (type != 49 && type != 50) return null;
        return AppUtils.getString(R.string.server_auth_dotimeout);
    }
}
