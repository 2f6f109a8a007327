/*
 * Runs a two-step phone verification screen: the user picks a country dialling code and submits a
 * number, then enters the SMS code that arrives. setupCountrySpinner fills the country list from
 * the CountryPhoneCodes resource, preselects the account's country and hands the spinner, number
 * field and options to the submit listener. Server calls are built in onPreExecute and handled in
 * onPostExecute under matching tokens: 25 sends the code and 26 verifies it. A successful send
 * stores the response's "data" value, swaps the send layout for the verify layout and wires the
 * verify button; a successful verify rebuilds the main pager and closes the activity.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.ui.ActionClickListener2;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.profile.MainPagerSetup;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseHandler, so the request URL and the reaction to the reply for each token
 * live in this class.
 */
public class PhoneValidatorActivity extends BaseActivity implements ResponseHandler {

    /**
     * Taken from the CallbackTask payload in onCreate; setupCountrySpinner reads resources through
     * it, so it must be set before that call.
     */
    public MainActivity mainActivity = null;
    public static final int DEFAULT_FLAG = 0;
    public String selectedCountry = null;
    /**
     * Holds the "data" string from a successful send-code reply; cleared to null whenever the
     * spinner is set up again.
     */
    public String verificationData  = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_phone_validator);
            // The payload must be a MainActivity; any other type throws here, the catch reports
            // it, and the rest of the setup is skipped.
            mainActivity = (MainActivity)CallbackTask.getInstance().payload;

            Toolbar myToolbar = findViewById(R.id.phoneValidatorToolbar);
            myToolbar.setTitle(AppUtils.getString(R.string.phone_validator_code_title));
            this.setSupportActionBar(myToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            setupCountrySpinner();

        }catch (Throwable ex){
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Builds a spinner label from the ISO short name and dialling code, e.g. ("DE", "49") gives
     * "Germany(+49)" under an English default locale, since getDisplayCountry uses the device
     * locale.
     */
    public static String formatCountryLabel(String countryShortName, String countryPhoneCode) {
        return new Locale("", countryShortName).getDisplayCountry() + "(+" + countryPhoneCode + ")";
    }

    public final void setupCountrySpinner() {
        try{
            // Resets both state fields and hides the verify layout so the screen always starts at
            // the send-code step.
            selectedCountry = null;
            verificationData = null;
            LinearLayout phoneVerifyLayout = findViewById(R.id.phone_validator_verify_layout);
            phoneVerifyLayout.setVisibility(View.GONE);

            String[] phoneCountries = mainActivity.getResources().getStringArray(R.array.CountryPhoneCodes);
            String currentCountryCode = null;
            // Find the phone code of the user's country
            for (int i=0; i<phoneCountries.length; i++) {
                // Each resource entry is "code,shortName"; the first entry whose short name equals
                // the account's country supplies the code.
                String[] phoneCountryAndShortName = phoneCountries[i].split(",");
                String countryPhoneCode = phoneCountryAndShortName[0];
                String countryShortName = phoneCountryAndShortName[1];
                if (countryShortName.equals(SessionState.instance.account.getCountry())) {
                    currentCountryCode = countryPhoneCode;
                    break;
                }
            }

            // If no entry matched, currentCountryCode stays null and this label ends in "(+null)",
            // which matches no option, so the preselection below stays at index 0.
            String activeCountry = formatCountryLabel(SessionState.instance.account.getCountry(), currentCountryCode);
            Spinner phoneCodeSpinner = findViewById(R.id.phone_validator_code);
            ArrayList<String> phoneCodeOptions = new ArrayList<>();

            phoneCountries = mainActivity.getResources().getStringArray(R.array.CountryPhoneCodes);
            for (int i=0; i<phoneCountries.length; i++) {
                String[] phoneCountryAndShortName = phoneCountries[i].split(",");
                String countryPhoneCode = phoneCountryAndShortName[0];
                String countryShortName = phoneCountryAndShortName[1];
                // Options keep the resource order, so an index in phoneCodeOptions is also an
                // index into the CountryPhoneCodes array.
                String phoneCodeLine = formatCountryLabel(countryShortName, countryPhoneCode);
                phoneCodeOptions.add(phoneCodeLine);
            }
            ArrayAdapter<String> phoneCountriesAdapter =
                    new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, phoneCodeOptions);
            phoneCountriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            phoneCodeSpinner.setAdapter(phoneCountriesAdapter);

            final EditText phoneNumber = findViewById(R.id.phone_validator_number);

            // Preselect the user's country
            int defaultSelection = 0;
            // First label equal to activeCountry wins; index 0 is kept when none matches.
            for(int i=0;i<phoneCodeOptions.size();i++) {
                if(phoneCodeOptions.get(i).equals(activeCountry)) {
                    defaultSelection = i;
                    break;
                }
            }

            phoneCodeSpinner.setSelection(defaultSelection);
            // Set after setSelection and given the default index, so the listener receives the
            // preselected position.
            phoneCodeSpinner.setOnItemSelectedListener(new PhoneCountrySpinnerListener(this, defaultSelection, phoneCodeSpinner));

            Button sendCodeButton = findViewById(R.id.phone_validator_send_code);
            // The submit listener gets the number field, the option labels and the spinner, and
            // reads the chosen country at click time.
            sendCodeButton.setOnClickListener(new PhoneNumberSubmitListener(this, phoneNumber, phoneCodeOptions, phoneCodeSpinner));

        }catch (Throwable ex){
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // The toolbar's up arrow closes the screen; super still runs afterwards and its
                // result is returned.
                case android.R.id.home:
                    finish();
                    break;
            }
            return super.onOptionsItemSelected(item);

        } catch (Throwable ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
        // Reached only when an exception was caught; the event is reported as handled.
        return true;
    }

    @Override
    public final String onPreExecute(MainActivity activity, int token, Object... params) {

        // Token 25 is the send-code request; params[0] is the phone number.
        if (token == 25) {
            StringBuilder url = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_phone_sendcode, new Object[0], url,
                    "?phoneNumber=");
            url.append(params[0]);
            return url.toString();
        }
        // Token 26 verifies the SMS code; params are phone number, first code and entered code, in
        // that order.
        if (token == 26) {
            StringBuilder url = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_phone_verifysmscode, new Object[0], url,
                    "?phoneNumber=");
            url.append(params[0]).append("&firstCode=").append(params[1]).append("&code=").append(params[2]);
            return url.toString();
        }

        // Any other token yields null.
        return null;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int token, ServerResponse response) throws JSONException {
        if(token == 25) {
            // A failed send-code reply leaves the send layout on screen so the user can try again.
            if(response.isSuccess()) {
                JSONObject data = response.getJson();
                // getString throws JSONException when "data" is absent, and the method passes it
                // to the caller before any layout changes.
                verificationData = data.getString("data");

                LinearLayout phoneValidationLayout = findViewById(R.id.phone_validator_send_code_layout);
                phoneValidationLayout.setVisibility(View.GONE);
                findViewById(R.id.phone_validator_verify_layout).setVisibility(View.VISIBLE);

                final Button verifyCodeButton = findViewById(R.id.phone_validator_verify_code);
                final EditText verifyCode = findViewById(R.id.phone_validator_sms_code);

                // The verify button is wired only after a successful send, with the SMS code field
                // and the activity passed in.
                verifyCodeButton.setOnClickListener((new ActionClickListener2(this, 17,
                        verifyCode, activity)));

            }
        }
        else if(token == 26) {
            if(response.isSuccess()) {
                showToast(AppUtils.getString(R.string.phone_validator_success));
                // Rebuilds the main pager on the MainActivity held in the CallbackTask payload
                // before this screen closes.
                MainPagerSetup.setupMainPager((MainActivity) CallbackTask.getInstance().payload, true);
                finish();
            }
        }
    }

}
