/*
 * Runs the account sign-up screen: onCreate wires the form fields, the birth-date picker and the
 * click listeners, and signup validates the form, shows a progress dialog and starts an integrity
 * check whose callback receives the entered values. For request id 5, onPreExecute builds the
 * create-account URL and onPostExecute either shows the server's error or hands over to
 * onSignupSuccess. onSignupSuccess logs in through the shared LoginTask and closes the screen.
 * genderValue is shared state that signup sets and validate reads.
 */
package com.mobile.eris.activity;

import android.app.ProgressDialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ServerResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.sql.Timestamp;

import app.base2.DatePickerFragment;
import app.base2.LoginTask;
import app.base2.SessionState;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.DeviceInfo2;
import app.util.IntegrityChecker;
import app.util.LocationHelper;
import app.util.SystemBars;
import app.util.ViewHelper;
import pl.droidsonroids.gif.GifImageView;
import app.chat.request.ResponseHandler;
import helpers.ValueUtils;

public class SignupActivity extends BaseActivity implements ResponseHandler {

    private static final String TAG = "SignupActivity";
    EditText _nameText;
    EditText _emailText;
    EditText _passwordText;
    EditText _birthDate;
    Button _signupButton;
    TextView _loginLink;
    RadioGroup _radioGrpGender;
    ProgressDialog progressDialog;
    /**
     * Taken from CallbackTask in onCreate and used by onSignupFailed and validate for toasts and
     * snackbars, so it must be set before either runs.
     */
    MainActivity mainActivity;
    /**
     * Carries the gender error, because a RadioGroup cannot show an EditText-style error by
     * itself.
     */
    TextView _tvInvisibleError;

    /**
     * Configured in onCreate with a target object and a reflected setter, through which the picked
     * date comes back as a String.
     */
    DatePickerFragment pickerDialogs = new DatePickerFragment();

    /**
     * "F" or "M" once signup has read the checked radio button; null means no gender, which
     * validate rejects.
     */
    String genderValue = null;

    /**
     * Puts each gender icon at the right-hand side of its radio button at half size, and attaches
     * the click listeners; a failure is reported, not thrown.
     */
    private void updateGenderIcons() {
        try {
            RadioButton mal = findViewById(R.id.radioMale);
            RadioButton fem = findViewById(R.id.radioFemale);
            Drawable malIcon = getDrawable(R.drawable.icon_gender_male);
            Drawable femIcon = getDrawable(R.drawable.icon_gender_female);
            float ratio = 0.5f;
            // Both icons get the male icon's bounds, so a 96x96 intrinsic icon becomes a 48x48 box
            // for both buttons.
            Rect bounds = new Rect(0, 0, (int) (malIcon.getIntrinsicWidth() * ratio), (int) (malIcon.getIntrinsicHeight() * ratio));
            malIcon.setBounds(bounds);
            femIcon.setBounds(bounds);
            mal.setCompoundDrawables(null, null, malIcon, null);
            fem.setCompoundDrawables(null, null, femIcon, null);

            mal.setOnClickListener(new GenderClickListener (mal, 0));
            fem.setOnClickListener(new GenderClickListener (fem, 1));
        } catch (Exception e) {
            CrashReporter.instance.reportException(e, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        _nameText = findViewById(R.id.input_name);
        _emailText = findViewById(R.id.input_email);
        _passwordText = findViewById(R.id.input_password);
        _birthDate = findViewById(R.id.input_birthdate);
        _signupButton = findViewById(R.id.btn_signup);
        _loginLink = findViewById(R.id.link_login);
            _radioGrpGender = findViewById(R.id.radioGrpGender);
            _tvInvisibleError = findViewById(R.id.tvInvisibleError);

            // Several later calls cast this same activity to MainActivity, so it must be one when
            // the screen opens.
            mainActivity = (MainActivity)CallbackTask.getInstance().activity;

            // Clears any gender kept from an earlier instance, so validate fails until signup
            // reads a checked button.
            genderValue = null;

        _signupButton.setOnClickListener(new SignupClickListener(this, 0));

        // the date picker hands the chosen date back through setBirtDate
        Method m = (this.getClass()).getMethod("setBirtDate", String.class);
        // Starts the picker 7200 days back from now, about 19.7 years.
        Timestamp preselected = DateUtils.timestampAfterDays(-7200);
        pickerDialogs.selectedDate = preselected;
        pickerDialogs.target = this;
        pickerDialogs.setter = m;
        pickerDialogs.adultOnly = true;
        pickerDialogs.showAgeWarning = true;

        // With no key listener the field cannot be typed into, so a birth date can only come from
        // the picker opened by the touch listener.
        _birthDate.setKeyListener(null);
        _birthDate.setOnTouchListener(new DatePickerTouchListener(this));

        _loginLink.setOnClickListener(new SignupClickListener(this, 1));

        ImageView showHideIcon = findViewById(R.id.icon_password_showhide);
            showHideIcon.setOnClickListener(new ActivityClickListener(this, showHideIcon, 0));

        ImageView logo = findViewById(R.id.icon_logo_text);
        Drawable textLogo;
        // Picks the text logo by package name: the eris package gets the eris logo, and every
        // other package gets the erra logo.
        boolean isErisLogo = "com.mobile.android.eris".equals(((MainActivity)CallbackTask.getInstance().activity).getPackageName());
        if (isErisLogo) {
            textLogo = ((MainActivity) CallbackTask.getInstance().activity).getDrawable(R.drawable.icon_logo_eris_text);
        } else {
            textLogo = ((MainActivity)CallbackTask.getInstance().activity).getDrawable(R.drawable.icon_logo_erra_text);
        }
        logo.setImageDrawable(textLogo);

            ((MainActivity)CallbackTask.getInstance().activity).onAuthScreenOpened();

            LoginTask.updateMultipleAccountsWarning(this, null);

            updateGenderIcons();

            ViewHelper.underlineText(_loginLink);

            changeStatusBarColor(R.color.black);
            changeNavigationBarColor(R.color.black);

            GifImageView bgImage = findViewById(R.id.login_background_gif);
            boolean erraPackage = "com.erra.social".equals(((MainActivity)CallbackTask.getInstance().activity).getPackageName()) || "com.erra.social.web".equals(((MainActivity)CallbackTask.getInstance().activity).getPackageName());
            // The eris package and the two erra packages get their own backgrounds; any other
            // package keeps whatever the layout sets.
            if (isErisLogo) { bgImage.setImageResource(R.drawable.login_eris_background); }
                else if (erraPackage) { bgImage.setImageResource(R.drawable.login_erra_background); }
            Point xy = AppUtils.getScreenSize(ApplicationExt.getInstance().getApplicationContext());
            // Sizes the background GIF to the full screen size from AppUtils, not to the parent's
            // size.
            bgImage.setLayoutParams(new RelativeLayout.LayoutParams(xy.x, xy.y));

            // keep the content clear of the status bar
            View signupContentLayout = findViewById(R.id.signup_content_layout);
            if (SystemBars.isEdgeToEdgeSupported()) {
                int orig_paddingLeft = signupContentLayout.getPaddingLeft();
                int orig_paddingTop = signupContentLayout.getPaddingTop();
                int orig_paddingRight = signupContentLayout.getPaddingRight();
                int orig_paddingBottom = signupContentLayout.getPaddingBottom();
                int statusBarHeight = AppUtils.getStatusBarHeight(ApplicationExt.getInstance().getApplicationContext());
                // Only the top padding grows, by the status bar height; the left, right and bottom
                // padding keep their layout values.
                signupContentLayout.setPadding(orig_paddingLeft, orig_paddingTop + statusBarHeight, orig_paddingRight, orig_paddingBottom);
            }

        } catch (Throwable e) {
            CrashReporter.instance.reportException(e, true);
        }
    }

    public void setBirtDate(String result) {
        _birthDate.setText(result);
    }

    /**
     * Collects the gender, validates, then blocks further taps by disabling the button before the
     * asynchronous integrity check begins. The button is turned back on by onSignupFailed or
     * onPostExecute.
     */
    public void signup() {
        RadioGroup radioGroup = findViewById(R.id.radioGrpGender);

        int radioButtonId = radioGroup.getCheckedRadioButtonId();

        // Any other checked id, including -1 for no selection, leaves genderValue unchanged.
        if (radioButtonId == R.id.radioFemale) {
            genderValue = "F";
        } else if (radioButtonId == R.id.radioMale) {
            genderValue = "M";
        }

        if (!validate()) {
            onSignupFailed();
            return;
        }

        _signupButton.setEnabled(false);

        progressDialog = new ProgressDialog(SignupActivity.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(AppUtils.getString(R.string.signup_creating_account));
        progressDialog.show();

        // Read after validate, so name, email and password are already trimmed in their fields.
        final String name = _nameText.getText().toString();
        final String email = _emailText.getText().toString();
        final String password = _passwordText.getText().toString();
        final String birthDate = _birthDate.getText().toString();

        SessionState ss = SessionState.DEFAULT;
        // The server-issued integrity key and the email go to the check. SignupRequestCallback
        // keeps all four typed values for the request it makes afterwards.
        IntegrityChecker.INSTANCE.check(this, ss.settings.getIntegrityKey(), email, false,
                new SignupRequestCallback (this, name, email, password, birthDate));
    }

    /**
     * Logs in with the email and password just registered, then closes the screen with RESULT_OK.
     */
    public void onSignupSuccess(ServerResponse response) {
        setResult(RESULT_OK, null);

        LoginTask bgTask = ((LoginTask) MainActivity.components.timer);
        // Cleared before login so the shared LoginTask is not held back by an earlier pending
        // request.
        bgTask.requestPending = false;

        final String name = _emailText.getText().toString().trim();
        final String password = _passwordText.getText().toString().trim();

        bgTask.login(name, password, null, true);
        finish();
    }

    public void onSignupFailed() {
        _signupButton.setEnabled(true);
        mainActivity.showToast(AppUtils.getString(R.string.signup_failed));
    }

    /**
     * Checks every field and never stops at the first failure, so each bad field shows its error.
     * Focus goes only to the first bad field, because each later check calls requestFocus only
     * while valid is still true.
     */
    public boolean validate() {

        boolean valid = true;

        // Writes the trimmed text back into the fields, so signup and onSignupSuccess read trimmed
        // values.
        if (_nameText.getText() != null)
            _nameText.setText(_nameText.getText().toString().trim());
        if (_emailText.getText() != null)
            _emailText.setText(_emailText.getText().toString().trim());
        if (_passwordText.getText() != null)
            _passwordText.setText(_passwordText.getText().toString().trim());

        String name = _nameText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        String birthDate = _birthDate.getText().toString();

        // The name needs at least 3 characters after trimming: "ab" fails, "abc" passes.
        if (name.isEmpty() || name.length() < 3) {
            _nameText.setError(AppUtils.getString(R.string.signup_name_error));
            valid = false;
            _nameText.requestFocus();
        } else {
            _nameText.setError(null);
        }

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError(AppUtils.getString(R.string.signup_email_error));
            if (valid)
                _emailText.requestFocus();
            valid = false;
        } else {
            _emailText.setError(null);
        }

        // The password length must be 4 to 15 inclusive after trimming: "abc" and a 16-character
        // password fail, "abcd" passes.
        if (password.isEmpty() || password.length() < 4 || password.length() > 15) {
            _passwordText.setError(AppUtils.getString(R.string.signup_password_error));
            if (valid)
                _passwordText.requestFocus();
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        if (birthDate.isEmpty()) {
            _birthDate.setError(AppUtils.getString(R.string.signup_birthdate_error));
            if (valid)
                _birthDate.requestFocus();
            valid = false;
        } else {
            _birthDate.setError(null);
        }

        // The gender snackbar appears only when gender is the sole or first failing check;
        // otherwise just the error on the invisible view is set.
        if (genderValue == null) {
            _tvInvisibleError.setError(AppUtils.getString(R.string.signup_gender_error));
            if (valid) {
                mainActivity.showSnackBar(AppUtils.getString(R.string.signup_gender_error));
                _tvInvisibleError.requestFocus();
            }
            valid = false;
        } else {
            _tvInvisibleError.setError(null);
        }

        return valid;
    }

    // ============================= CALL SERVER =============================================

    @Override
    public void onPostExecute(MainActivity activity, int requestId, ServerResponse response) {
        // Turned back on for every request id and outcome, including success, where finish
        // follows.
        _signupButton.setEnabled(true);
        if (requestId == 5) {
            if (!response.isSuccess()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this, R.style.RoundedDialog);
                builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogDismissListener(10));
                builder.setTitle(AppUtils.getString(R.string.signup_failed));
                // The dialog shows the server's own message text; its OK button only dismisses it.
                builder.setMessage(response.getMessage());
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                onSignupSuccess(response);
            }
        }

        // Runs after either branch, so the progress dialog that signup opened is closed on success
        // and on failure.
        progressDialog.dismiss();
    }

    @Override
    public String onPreExecute(MainActivity activity, int requestId, Object... cmdParams) {
        String url = null;
        if (requestId == 5) {
            StringBuilder p = ValueUtils.newBuilderPair(AppUtils.getString(R.string.server_auth_createaccount), "?name=");
            // Each user-entered value is URL-encoded; the language, device fields, signature and
            // install data after it are appended as they are.
            p.append(encodeParam(cmdParams[0]));
            p.append("&email=");
            p.append(encodeParam(cmdParams[1]));
            p.append("&password=");
            p.append(encodeParam(cmdParams[2]));
            p.append("&birthdate=");
            p.append(encodeParam(cmdParams[3]));
            p.append("&sex=");
            p.append(encodeParam(cmdParams[4]));
            p.append("&lang=");
            p.append(ApplicationExt.getInstance().language);
            p.append("&site=");
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_base_url, new Object[0], p, "&deviceId2=");
            p.append(DeviceInfo2.INSTANCE.deviceId2);
            p.append("&deviceId3=");
            p.append(DeviceInfo2.INSTANCE.deviceId3);
            p.append("&deviceId4=");
            p.append(DeviceInfo2.INSTANCE.deviceId4);
            p.append("&aiNotEm=");
            p.append(DeviceInfo2.INSTANCE.isNotRooted);
            p.append("&aiFromSto=");
            p.append(DeviceInfo2.INSTANCE.isFromStore);
            p.append("&sha1=");
            p.append(ApplicationExt.getInstance().getSignatureSha1());
            p.append("&aindata=");
            p.append(ApplicationExt.getInstance().getInstallData());
            // buildLocationParams supplies its own separators, because nothing is appended before
            // it here.
            p.append(((LocationHelper) MainActivity.components.locationHelper).buildLocationParams());
            url = p.toString();
        }
        return url;
    }

    /**
     * A null value becomes the text "null" through String.valueOf. Since every Java platform
     * supports UTF-8, the checked exception is only wrapped and rethrown.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ============================= CALL SERVER =============================================

}
