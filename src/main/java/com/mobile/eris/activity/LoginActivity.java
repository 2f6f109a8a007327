/*
 * Runs the sign-in screen. onCreate wires the fields and links to click listeners, prefills stored
 * credentials and picks the logo and background by package name. The MainActivity held in
 * CallbackTask's payload is shared throughout, supplying stored values, the LoginTask and the
 * location helper. Local sign-in goes through validateAndRegister, which checks both fields, shows
 * progress and passes the credentials to an integrity check with a callback. As a ResponseHandler,
 * onPreExecute builds the URL for a password-reminder request (type 6) or a social sign-in request
 * (type 54), and onPostExecute handles their replies, logging in through the LoginTask when a
 * social sign-in succeeds.
 */
package com.mobile.eris.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.broadcast.ActionCallbackListener;
import app.chat.request.ResponseHandler;
import app.base2.LoginTask;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DeviceInfo2;
import app.util.IntegrityChecker;
import app.util.LocationHelper;
import app.util.SystemBars;
import app.util.ViewHelper;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.profile.MultipleAccountsDialog;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

public class LoginActivity extends BaseActivity implements ResponseHandler {
    /**
     * Keyed by the chosen account's e-mail and author name, both mapped to the emailText passed
     * into fillAccountFields. It is cleared on every call, so it holds at most two entries, or one
     * when both keys are equal.
     */
    public final HashMap accountMap = new HashMap();

    /**
     * Closes the login screen only when the activity started with request code 0 returns
     * RESULT_OK; any other result leaves it open.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 0) && (resultCode == RESULT_OK)) {
            finish();
        }
    }

    public EditText emailField;
    public EditText passwordField;
    public Button loginButton;
    public TextView signupLink;
    public TextView passwordReminderLink;
    public TextView policyTermsLink;
    /**
     * Read from the shared CallbackTask payload in onCreate and used for the stored-credential
     * lookup.
     */
    public MainActivity mainActivity;
    /**
     * Set from the prefilled e-mail field in onCreate when stored credentials are loaded.
     */
    public String emailText;
    /**
     * Dismissed in finish and after a failed social sign-in, whenever it is non-null.
     */
    public ProgressDialog progressDialog;

    @Override
    public void finish() {
        // A failure while dismissing is reported without being rethrown, so super.finish still
        // runs.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, false);
        }
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The whole setup sits in one try. An error is reported, and every step after the failing
        // one is skipped instead of crashing the app.
        try {

            super.onCreate(savedInstanceState);

            hideProgressBar();

            setContentView(R.layout.activity_login);
            emailField = (EditText) findViewById(R.id.input_email);
            passwordField = (EditText) findViewById(R.id.input_password);

            signupLink = (TextView) findViewById(R.id.link_signup);
            loginButton = (Button) findViewById(R.id.btn_login);
            passwordReminderLink = (TextView) findViewById(R.id.link_passwordreminder);
            policyTermsLink = (TextView) findViewById(R.id.link_policy_terms);

            // The services used below, such as the image loader, LoginTask and location helper,
            // all hang off this shared MainActivity.
            mainActivity = (MainActivity) CallbackTask.getInstance().payload;

            emailField.addTextChangedListener(new EmailTextWatcher(this));
            // These four views share one listener type, told apart by its action number: 0 login,
            // 1 sign-up link, 2 sign-up with e-mail, 3 policy and terms.
            loginButton.setOnClickListener(new LoginClickListener(this, 0));
            signupLink.setOnClickListener(new LoginClickListener(this, 1));
            findViewById(R.id.app_sign_up_withemail).setOnClickListener(new LoginClickListener(this, 2));
            passwordReminderLink.setOnClickListener(new PasswordReminderClickListener(this, this));
            policyTermsLink.setOnClickListener(new LoginClickListener(this, 3));

            // Saved user name and password are prefilled unless the stored AUTO_LOGIN value is
            // exactly the string "false"; any other value prefills them.
            if (mainActivity.services.imageLoader != null && !"false".equals(((ImageLoader) mainActivity.services.imageLoader).getString("AUTO_LOGIN"))) {
                emailField.setText(((ImageLoader) mainActivity.services.imageLoader).getString("USER_NAME"));
                passwordField.setText(((ImageLoader) mainActivity.services.imageLoader).getString("PASSWORD"));
                if (emailField.getText() != null) {
                    emailText = emailField.getText().toString();
                }
            }

            ImageView showHideIcon = (ImageView) findViewById(R.id.icon_password_showhide);
            // Action 7 on the eye icon toggles whether the password is shown.
            showHideIcon.setOnClickListener(new ActivityClickListener(this, showHideIcon, 7));

            // The Google sign-in button stays hidden unless auto-login is enabled in settings and
            // Google Play services are available.
            if (SessionState.DEFAULT.settings.isAutoLoginEnabled() && DeviceInfo2.isGooglePlayAvailable()) {
                setupGoogleSignIn();
            }

            ((ImageView) findViewById(R.id.icon_logo_text)).setImageDrawable(

                    "com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName()) ?
                            ((MainActivity) CallbackTask.getInstance().payload).getDrawable(R.drawable.icon_logo_eris_text) :
                            ((MainActivity) CallbackTask.getInstance().payload).getDrawable(R.drawable.icon_logo_erra_text)

            );

            GifImageView backgroundGif = (GifImageView) findViewById(R.id.login_background_gif);

            // The background is chosen by package name. For a package matching neither check, the
            // GIF view keeps whatever the layout gives it.
            if ("com.mobile.android.eris".equals(((MainActivity) CallbackTask.getInstance().payload).getPackageName())) {
                backgroundGif.setImageResource(R.drawable.login_eris_background);
            } else {
                Context context = ((MainActivity) CallbackTask.getInstance().payload);
                boolean isErraApp = "com.erra.social".equals(context.getPackageName()) || "com.erra.social.web".equals(context.getPackageName());
                if (isErraApp) {
                    backgroundGif.setImageResource(R.drawable.login_erra_background);
                }
            }

            // The background is sized to the full screen in pixels, so the GIF covers it whatever
            // the layout rules say.
            Point point = AppUtils.getScreenSize(ApplicationExt.getInstance().getApplicationContext());

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x, point.y);

            backgroundGif.setLayoutParams(params);

            // With the hasMultipleAccounts extra set to true, the account chooser opens over the
            // login screen using the LoginTask's accounts. A failure there is reported in its own
            // try, so the rest of onCreate still runs.
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("hasMultipleAccounts", false)) {

                LoginTask loginTask = (LoginTask) ((MainActivity) CallbackTask.getInstance().payload).services.timer;
                try {
                    new MultipleAccountsDialog().showAccountChooser(loginTask.accounts);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
            }

            changeStatusBarColor(R.color.black);
            changeNavigationBarColor(R.color.black);

            ViewHelper.underlineText(signupLink);
            ViewHelper.underlineText(passwordReminderLink);

            View loginContentLayout = findViewById(R.id.login_content_layout);
            // Edge-to-edge drawing would put the content under the status bar, so the top padding
            // grows by its height while the other sides are kept. For example, 16 px top padding
            // with a 24 px bar becomes 40 px.
            if (SystemBars.isEdgeToEdgeSupported()) {
                final int paddingLeft = loginContentLayout.getPaddingLeft();
                final int paddingTop = loginContentLayout.getPaddingTop();
                final int paddingRight = loginContentLayout.getPaddingRight();
                final int paddingBottom = loginContentLayout.getPaddingBottom();
                loginContentLayout.setPadding(paddingLeft, paddingTop + AppUtils.getStatusBarHeight(ApplicationExt.getInstance().getApplicationContext()), paddingRight, paddingBottom);
            }

        } catch (Throwable e) {
            CrashReporter.instance.report(e, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing this screen, so the
        // activity stays alive behind it.
        moveTaskToBack(true);
    }

    /**
     * Shows the Google sign-in button and binds it to a listener that carries an enabled
     * ActionCallbackListener. That listener's anchor is this activity and its owner is an
     * ActivityActionHandler with action 4, which receives the result.
     */
    public void setupGoogleSignIn() {
        try {
            final ActionCallbackListener action = new ActionCallbackListener();
            ActivityActionHandler callback = new ActivityActionHandler(LoginActivity.this, 4);

            try {
                action.enabled = true;
                action.anchor = LoginActivity.this;
                action.owner = callback;

                View googleButton = findViewById(R.id.app_sign_in_with_google);

                googleButton.setVisibility(View.VISIBLE);
                googleButton.setOnClickListener(new com.mobile.eris.social.LoginClickListener(action, LoginActivity.this));
            } catch (Throwable e) {
                CrashReporter.instance.report(e, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Marks each invalid field with an error and stops. When both fields pass, it shows progress
     * through UiTaskRunnable action 5 and hands the trimmed-free e-mail and password to the
     * integrity check, whose CallbackTask with code 16 carries them on.
     */
    public void validateAndRegister() {

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean isValid = true;

        // A value without "@" is taken as a user name; one with "@" must be a valid e-mail address.
        if (email.isEmpty() || (email.indexOf("@") != -1 && !Patterns.EMAIL_ADDRESS.matcher(email).matches())) {

            emailField.setError(AppUtils.getString(R.string.signup_email_error));
            isValid &= false;
        } else {
            emailField.setError(null);
            isValid &= true;
        }

        // The password must be 4 to 15 characters long. For example, "abc" (3) and any
        // 16-character value both fail, while "abcd" passes.
        if (password.isEmpty() || password.length() < 4 || password.length() > 15) {

            passwordField.setError(AppUtils.getString(R.string.signup_password_error));
            isValid &= false;
        } else {
            passwordField.setError(null);
            isValid &= true;
        }

        // Both fields are checked before this return, so each one shows its own error at the same
        // time.
        if (!isValid) {
            return;
        }

        runOnUiThread(new UiTaskRunnable(this, 5));

        String emailValue = emailField.getText().toString();
        String passwordValue = passwordField.getText().toString();

        IntegrityChecker.INSTANCE.check(LoginActivity.this, SessionState.DEFAULT.settings.getApiKey(), emailValue, false, new CallbackTask(LoginActivity.this, 16, emailValue, passwordValue));
    }

    /**
     * Fills the form from a chosen account, treating its getType value as the e-mail and getAuthor
     * as the name. emailText is stored against both in accountMap.
     */
    public void fillAccountFields(Booking account, String emailText) {

        boolean isCurrentAccount = false;
        String email = account.getType();
        String name = account.getAuthor();

        String currentEmail = ((LoginTask) ((MainActivity) CallbackTask.getInstance().payload).services.timer).userName;

        if (email != null && email.equalsIgnoreCase(currentEmail)) {

            isCurrentAccount = true;
        }

        emailField.setText(email);
        if (!isCurrentAccount) {
            passwordField.setText("");
        } else {
            passwordField.setText(((LoginTask) ((MainActivity) CallbackTask.getInstance().payload).services.timer).password);
        }
        accountMap.clear();

        if (!AppUtils.isNullOrEmpty(email)) {
            accountMap.put(email, emailText);
        }

        if (!AppUtils.isNullOrEmpty(name)) {
            accountMap.put(name, emailText);
        }

        // performClick runs the same listener as a tap on the login button, so a current account
        // signs in without further input.
        if (isCurrentAccount) {
            loginButton.performClick();
        }
    }

    @Override
    public void onPostExecute(MainActivity activity, int requestMessageType, ServerResponse result) throws JSONException {
        if (result != null) {
            if (requestMessageType == 6) {
                showToast(result.getMessage());
            } else if (requestMessageType == 54) {
                if (result.isSuccess()) {
                    // the account is the one of the e-mail the sign-in service gave (the request's first value)
                    emailField.setText(String.valueOf(result.getArgs()[0]));
                    // The password comes from the "data" key of the response data when that key is
                    // present and non-null; otherwise the field keeps its current text.
                    if (result.getData() != null && !result.getData().isNull("data")) {
                        passwordField.setText(result.getData().getString("data"));
                    }

                    runOnUiThread(new UiTaskRunnable(LoginActivity.this, 5));

                    ((LoginTask) ((MainActivity) CallbackTask.getInstance().payload).services.timer).requestPending = false;
                    ((LoginTask) ((MainActivity) CallbackTask.getInstance().payload).services.timer).login(emailField.getText().toString().trim(), passwordField.getText().toString().trim(), this, false);
                } else {

                    // On failure, the server message is shown in a dialog and any progress dialog
                    // is dismissed, so the screen can be used again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.RoundedDialog);
                    builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogDismissListener(6));
                    builder.setTitle(AppUtils.getString(R.string.signup_failed));
                    builder.setMessage(result.getMessage());
                    builder.create().show();

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Any type other than 6 or 54 returns null. For type 6, inputs[0] is the e-mail. For type 54,
     * inputs holds e-mail, name, password, birth date, gender, about text, photos and login type,
     * in that order.
     */
    @Override
    public String onPreExecute(MainActivity activity, int requestMessageType, Object... inputs) {
        String urlString = null;
        if (requestMessageType == 6) {
            Object email = inputs[0];

            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.getString(R.string.server_auth_sendpwd)).
                    append('?').append("email=").append(encodeParam(email)).
                    append('&').append("lang=").append(ApplicationExt.getInstance().language);
            urlString = sb.toString();
        } else if (requestMessageType == 54) {
            Object email = inputs[0];
            Object name = inputs[1];
            Object password = inputs[2];
            Object birthdate = inputs[3];
            Object gender = inputs[4];
            Object bio = inputs[5];
            // photos and type are cast to String, so a value of another type here throws
            // ClassCastException.
            String photos = (String) inputs[6];
            String type = (String) inputs[7];

            try {

                // photos is encoded only when non-empty. An empty value appends nothing and null
                // appends the text "null", since it skips encodeParam.
                if (!AppUtils.isNullOrEmpty(photos)) {
                    photos = URLEncoder.encode(photos, "UTF-8");
                }
            } catch (Exception e) {
                throw sneakyThrow(e);
            }

            // User values go through encodeParam, while device, language and integrity values are
            // appended as they are. The location helper's output follows aindata directly, with no
            // separator added here.
            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.getString(R.string.server_auth_dosocialmedialogin)).
                    append('?').append("email=").append(encodeParam(email)).
                    append('&').append("name=").append(encodeParam(name)).
                    append('&').append("password=").append(encodeParam(password)).
                    append('&').append("birthdate=").append(encodeParam(birthdate)).
                    append('&').append("sex=").append(encodeParam(gender)).
                    append('&').append("about=").append(encodeParam(bio)).
                    append('&').append("photos=").append(photos).
                    append('&').append("loginType=").append(encodeParam(type)).
                    append('&').append("site=").append(AppUtils.getString(R.string.server_base_url)).
                    append('&').append("deviceId2=").append(DeviceInfo2.INSTANCE.androidId).
                    append('&').append("deviceId3=").append(DeviceInfo2.INSTANCE.deviceId3).
                    append('&').append("deviceId4=").append(DeviceInfo2.INSTANCE.deviceId4).
                    append('&').append("lang=").append(ApplicationExt.getInstance().language).
                    append('&').append("aiNotEm=").append(DeviceInfo2.INSTANCE.isNotRooted).
                    append('&').append("aiFromSto=").append(DeviceInfo2.INSTANCE.isFromStore).
                    append('&').append("sha1=").append(ApplicationExt.getInstance().getSha1()).
                    append('&').append("aindata=").append(ApplicationExt.getInstance().getAiData()).

                    append(((LocationHelper) ((MainActivity) CallbackTask.getInstance().payload).services.locationHelper).buildLocationParams());
            urlString = sb.toString();
        }
        return urlString;
    }

    /**
     * Encodes the String.valueOf form of any value, so null becomes "null" and "a b&c" becomes
     * "a+b%26c". UTF-8 is always supported in Java, and any exception is rethrown unchecked.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is not checked at run time, so the original exception propagates unchanged.
        // Callers write throw sneakyThrow(e) only so flow analysis sees the path end.
        throw (T) thrown;
    }
}
