/*
 * Drives login and session state for MainActivity through asynchronous Client calls, with itself
 * as the result handler. checkSessionActive loads the config if none is present, or starts an
 * automatic login when no user is set. doLoginOnSessionTimeout chooses between a login with stored
 * credentials and showing LoginActivity. doLogin sends IS_AUTHENTICATED, guarded by
 * isLoggingInProgress so that only one runs at a time. On success onPostExecute stores the user,
 * rebuilds MainActivity's objects and counts logins for prompts; a successful timeout call
 * destroys the session, and the forced variant reopens the login screen.
 */
package com.mobile.eris.common;

import android.content.Intent;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.SignupActivity;
import com.mobile.eris.alert.InfoDialog;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.cons.AppStorageTypes;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;

public class SessionManager implements IRemoteExecutor {

    public static final int SESSION_CHECK_PERIOD = 60000; //1 minute
    public static final int SESSION_TIMEOUT = 600000; //10 minutes
    /**
     * Divisors applied to the stored login count in increaseLoginTimes: the update prompt is
     * considered every 5th login and the rating prompt every 10th.
     */
    public static final int APP_UPDATE_ASK = 5; //5 times
    public static final int LOGIN_TIMES_ASK = 10; //10 times

    /**
     * Set by doLogin and cleared when the IS_AUTHENTICATED result arrives or through
     * setLoggingInProgress; while it is set, doLogin and doLoginOnSessionTimeout do nothing.
     */
    boolean isLoggingInProgress = false;
    /**
     * Null for automatic logins; it decides the autoLogin URL flag and whether a failure reopens
     * the login screen or is reported on the open one.
     */
    LoginActivity loginActivity = null;
    MainActivity mainActivity = null;

    public SessionManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void checkSessionActive() {
        try {
            //If app config not loaded, reload
            if (UserData.getInstance().getServer() == null) {
                // When the config is missing, only the config load starts here; the user check
                // waits for a later call.
                ConfigLoader.getInstance().loadConfig(ActivityUtil.getInstance().getMainActivity().getDelegator().getClient());
            }
            //Otherwise check if user is logged in
            else if (UserData.getInstance().getUser() == null) {
                doLoginOnSessionTimeout();
            }
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    private void increaseLoginTimes() {
        int loginTimes = 0;
        // The count is kept as a string in app storage and written back asynchronously after being
        // incremented.
        String timesStr = mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.LOGIN_TIMES);
        if (timesStr != null) {
            loginTimes = Integer.parseInt(timesStr);
        }
        loginTimes++;
        mainActivity.getDelegator().getAppStorage().putAsync(AppStorageTypes.LOGIN_TIMES, String.valueOf(loginTimes));
        boolean hasExtendedPanels = false;
        // Example: at login 10 with no rating answer stored, only the rating dialog is shown. At
        // login 5, or at login 10 once a rating answer is stored, the photo and policy dialogs are
        // shown and, because the count divides by 5, the update dialog too.
        if (mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.ASK_FOR_RATING) == null && (loginTimes % LOGIN_TIMES_ASK == 0)) {
            InfoDialog.getInstance().showAppLikeDialog();
            hasExtendedPanels = true;
        }
        if (!hasExtendedPanels) {
            InfoDialog.getInstance().showAddProfilePhotoDialog();
            InfoDialog.getInstance().showPolicyWarningDialog();
            if (loginTimes % APP_UPDATE_ASK == 0) {
                InfoDialog.getInstance().showAppUpdateDialog();
            }
        }
    }

    public void forceSessionTimeout() {
        try {
            mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.FORCE_SESSION_TIMEOUT);
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Expects the JSON to yield at least one Person; the first is the logged-in user, and its
     * email and password are stored for later automatic logins.
     */
    public void onLoginSuccess(RemoteResult remoteResult) throws Exception {
        //Store user in memory
        Person [] people = JSONToModel.getInstance().toPeople(remoteResult.getJson());
        UserData.getInstance().setUser(people[0]);
        //Store credentials in app storage
        mainActivity.getDelegator().getAppStorage().putAsync(AppStorageTypes.USER_NAME, people[0].getEmail());
        mainActivity.getDelegator().getAppStorage().putAsync(AppStorageTypes.PASSWORD, people[0].getPassword());
        JSONToModel.getInstance().updatePersonStateData(remoteResult.getJson().getJSONObject("state"));
    }

    public void doLoginOnSessionTimeout() {
        try {
            //Check that do login is not opened, if it has don't execute auto login
            if (ActivityStateManager.getInstance().getCurrentActivity() != null &&
                    !ActivityStateManager.getInstance().getCurrentActivity().getClass().getName().equals(LoginActivity.class.getName()) &&
                    !ActivityStateManager.getInstance().getCurrentActivity().getClass().getName().equals(SignupActivity.class.getName()) &&
                    !isLoggingInProgress &&
                    mainActivity.getDelegator() != null) {
                //Stop timers
                if (mainActivity.getDelegator().getTimers() != null) {
                    // Timers are stopped before any login attempt; if app storage is missing,
                    // nothing else happens after this.
                    mainActivity.getDelegator().getTimers().stopTimers();
                }
                if (mainActivity.getDelegator().getAppStorage() != null) {
                    //Do login
                    String userName = mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.USER_NAME);
                    String password = mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.PASSWORD);
                    //If auto login is off or no username and password are stored, display login screen
                    if ("false".equals(mainActivity.getDelegator().getAppStorage().get(AppStorageTypes.AUTO_LOGIN)) ||
                            StringUtil.isEmpty(userName) || StringUtil.isEmpty(password)) {
                        Intent intent = new Intent(mainActivity.getApplicationContext(), LoginActivity.class);
                        mainActivity.startActivityForResult(intent, ActivityRequests.AUTHENTICATE_REQUEST_CODE);
                    }
                    else {
                        // A null loginActivity marks this as an automatic login.
                        doLogin(userName, password, null);
                    }
                }
            }
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * A call made while another login is in progress is ignored entirely, including its
     * loginActivity. The field is set before the call so that onPreExecute and onPostExecute can
     * read it.
     */
    public void doLogin(String userName, String password, LoginActivity loginActivity) {
        try {
            if (!isLoggingInProgress) {
                isLoggingInProgress = true;
                this.loginActivity = loginActivity;
                mainActivity.getDelegator().getClient().startAsyncRemoteCall(this, RemoteActionTypes.IS_AUTHENTICATED, userName, password);
            }
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    public void setLoggingInProgress(boolean b) {
        this.isLoggingInProgress = b;
    }

    @Override
    public String onPreExecute(MainActivity mainActivity, int remoteActionType, Object... args) throws Exception {
        String msgUrl = null;
        if (remoteActionType == RemoteActionTypes.IS_AUTHENTICATED) {
            // Location updates are requested before the location parameters are appended to the
            // URL.
            mainActivity.getDelegator().getGeo().requestLocation(true);
            msgUrl = StringUtil.getString(R.string.server_auth_dologin);
            // autoLogin is "true" exactly when no LoginActivity started this login.
            msgUrl += "?userName=" + StringUtil.convertToPlainText((String) args[0]) + "&password=" + StringUtil.convertToPlainText((String) args[1]) +
                    "&lang=" + ApplicationExt.getLang() +
                    "&autoLogin=" + String.valueOf(loginActivity == null) +
                    mainActivity.getDelegator().getGeo().buildLocationParams();
        }
        else if (remoteActionType == RemoteActionTypes.DO_SESSION_TIMEOUT || remoteActionType == RemoteActionTypes.FORCE_SESSION_TIMEOUT) {
            msgUrl = StringUtil.getString(R.string.server_auth_dotimeout);
        }
        return msgUrl;
    }

    @Override
    public void onPostExecute(MainActivity mainActivity, int remoteActionType, RemoteResult remoteResult) throws Exception {
        if (remoteActionType == RemoteActionTypes.IS_AUTHENTICATED) {
            // The flag is cleared before the result is handled, so a failure allows an immediate
            // retry.
            isLoggingInProgress = false;
            //If user successfully logged in
            if (remoteResult.isSuccessful()) {
                onLoginSuccess(remoteResult);
                //Close login activity
                if (loginActivity != null) {
                    loginActivity.finish();
                }
                //Re-create objects
                mainActivity.createObjects();
                // After the rebuild, any current activity other than MainActivity itself is
                // closed.
                BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
                if (currentActivity != null && !currentActivity.getClass().getName().equals(MainActivity.class.getName())) {
                    currentActivity.finish();
                }
                //Increase login times for asking for ratings
                increaseLoginTimes();
            }
            else {
                // A failed automatic login opens the login screen; a failed manual login dismisses
                // that screen's progress dialog and shows the server's message.
                if (loginActivity == null) {
                    mainActivity.startActivityForResult(new Intent(mainActivity.getApplicationContext(), LoginActivity.class),
                            ActivityRequests.AUTHENTICATE_REQUEST_CODE);
                }
                else {
                    if (loginActivity.progressDialog != null && loginActivity.progressDialog.isShowing()) {
                        loginActivity.progressDialog.dismiss();
                    }
                    mainActivity.showToast(remoteResult.getMsg());
                }
            }
        }
        else if (remoteActionType == RemoteActionTypes.DO_SESSION_TIMEOUT || remoteActionType == RemoteActionTypes.FORCE_SESSION_TIMEOUT) {
            // A failed timeout call leaves the session untouched.
            if (remoteResult.isSuccessful()) {
                mainActivity.destroySession();
                if (remoteActionType == RemoteActionTypes.FORCE_SESSION_TIMEOUT) {
                    mainActivity.startActivityForResult(new Intent(mainActivity.getApplicationContext(), LoginActivity.class),
                            ActivityRequests.AUTHENTICATE_REQUEST_CODE);
                }
            }
        }
    }
}
