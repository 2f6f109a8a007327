/*
 * Runs device attestation and captcha checks before an account action, as asked for by a config
 * string of level codes. checkSafety reads the codes: device codes send it to verifyDevice, which
 * checks the SafetyNet attestation and moves on to verifyCaptcha when a captcha code is also
 * present. Captcha codes alone go straight to verifyCaptcha. Results come back asynchronously
 * through ISafetyResult. The signed device payload and the captcha token pile up in the
 * singleton's shared SafetyOutput, where callers read them with getSafetyOutput after completed()
 * fires.
 */
package com.mobile.eris.misc;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.SignupActivity;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.AppKeys;
import com.mobile.eris.cons.AppStorageTypes;
import com.nimbusds.jose.JWSObject;

import java.util.Arrays;

import net.minidev.json.JSONObject;

// device attestation and captcha verification
public class AppSafety {

    /**
     * Callers get exactly one of these per check when the device step fails or finishes without a
     * captcha step. A captcha step whose token comes back empty fires neither.
     */
    public interface ISafetyResult {

        void completed();
        void failed();
    }

    /**
     * Holds the results of the last run: the attestation payload text and the reCAPTCHA token.
     * Either stays at its previous value when its step is skipped.
     */
    public class SafetyOutput {

        String verifyDeviceResult;
        String captchaToken;

        public String getVerifyDeviceResult() {
            return verifyDeviceResult;
        }

        public void setVerifyDeviceResult(String verifyDeviceResult) {
            this.verifyDeviceResult = verifyDeviceResult;
        }

        public String getCaptchaToken() {
            return captchaToken;
        }

        public void setCaptchaToken(String captchaToken) {
            this.captchaToken = captchaToken;
        }
    }

    /**
     * Shared by every check, because the class is used as a single instance, so a new run
     * overwrites the previous one's values.
     */
    SafetyOutput safetyOutput = new SafetyOutput();
    /**
     * The codes are matched with contains on the config string, so one config can hold several of
     * them side by side.
     */
    public static String VERIFY_DEVICE_LEVEL1 = "VDL1";
    public static String VERIFY_DEVICE_LEVEL2 = "VDL2";
    public static String VERIFY_CAPTCHA_LEVEL1 = "VCL1";
    public static String VERIFY_CAPTCHA_LEVEL2 = "VCL2";

    public static String VERIFY_DEVICE_ONPHONE_LEVEL1 = "VDP1";
    public static String VERIFY_DEVICE_ONPHONE_LEVEL2 = "VDP2";

    static AppSafety appSafety = new AppSafety();

    public static AppSafety getInstance() {

        return appSafety;
    }


    /**
     * Asks SafetyNet to attest the device against a nonce tied to the user, then checks the signed
     * response before it goes on to the captcha step or reports.
     */
    private void verifyDevice(final BaseActivity activity, final String safetyConfig,
                              final String userName, final ISafetyResult safetyResult) throws Exception {

        // The nonce is the encrypted user name followed by the current time in milliseconds, so
        // each call produces a new value. The response is later matched against exactly these
        // bytes.
        byte[] nonce = (SecurityUtil.encrypt(userName, AppKeys.ANDROID_KEY).trim() + DateUtil.getCurrentDateInMillis()).getBytes();

        final String apiKey = UserData.getInstance().getServer().getSafetyApiKey();

        SafetyNetClient client = SafetyNet.getClient(activity);

        Task<SafetyNetApi.AttestationResponse> task = client.attest(nonce, apiKey);

        // Passing the activity scopes both listeners to it, so they are dropped if the activity
        // stops before the task finishes.
        task.addOnSuccessListener(activity, new OnSuccessListener<SafetyNetApi.AttestationResponse>() {

            @Override
            public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {

                try {

                    JWSObject jwsObject = JWSObject.parse(attestationResponse.getJwsResult());

                    JSONObject jsonObject = jwsObject.getPayload().toJSONObject();

                    boolean isValidDevice = false;
                    String keyToCheck = null;

                    // The JWS payload carries the nonce as Base64. A mismatch means the response
                    // was not issued for this request, and the device is treated as invalid.
                    if (Arrays.equals(nonce, Base64.decode(jsonObject.getAsString("nonce"), Base64.DEFAULT))) {

                        // The phone-level codes pick which SafetyNet verdict must be "true":
                        // basicIntegrity for VDP1, or the stricter ctsProfileMatch for VDP2. VDP1
                        // wins if both are present.
                        if (safetyConfig.contains(VERIFY_DEVICE_ONPHONE_LEVEL1)) {
                            keyToCheck = "basicIntegrity";
                        }
                        else if (safetyConfig.contains(VERIFY_DEVICE_ONPHONE_LEVEL2)) {
                            keyToCheck = "ctsProfileMatch";
                        }

                        // With only VDL1 or VDL2 no verdict key is chosen, so a matching nonce
                        // alone passes and only the payload is recorded.
                        if (    keyToCheck == null ||
                                "true".equals(jsonObject.getAsString(keyToCheck))) {

                            isValidDevice = true;
                        }
                    }

                    if (isValidDevice) {

                        // The whole decoded payload is kept as text for the caller, not just the
                        // verdict.
                        safetyOutput.setVerifyDeviceResult(jwsObject.getPayload().toString());

                        // if next level is captcha, then continue
                        if (safetyConfig.contains(VERIFY_CAPTCHA_LEVEL1) ||
                                safetyConfig.contains(VERIFY_CAPTCHA_LEVEL2)) {

                            // The captcha step then owns the final callback; its level-1 skip
                            // rules still apply.
                            verifyCaptcha(activity, safetyConfig, userName, safetyResult);
                        }
                        else {

                            safetyResult.completed();
                        }

                    } else {

                        // The advice field of the payload is appended to the toast when present;
                        // if it is missing, the text ends with "null".
                        activity.showToast("device verification failed." + jsonObject.get("advice"));
                        safetyResult.failed();
                    }
                }
                catch(Exception e) {

                    activity.showToast("verifyDevice:" + e.getMessage());
                    safetyResult.failed();
                }
            }
        })
        .addOnFailureListener(activity, new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {

                // Network or Play services errors end the check with failed().
                activity.showToast("verifyDevice:" + e.getMessage());
                safetyResult.failed();
            }
        });
    }

    private void verifyCaptcha(final BaseActivity activity, final String safetyConfig,
                               final String userName, final ISafetyResult safetyResult) throws Exception {


        // Level 1 lets familiar cases through: a login by the same user name that was last stored,
        // or a signup on a device with no stored user name. Level 2 always asks for a captcha.
        if (safetyConfig.contains(VERIFY_CAPTCHA_LEVEL1)) {

            // The stored user name is read through the main activity's storage, so getMainActivity
            // must resolve to a MainActivity here.
            String lastLoggedInUser = ActivityUtil.getInstance().getMainActivity().getDelegator().getAppStorage().get(AppStorageTypes.USER_NAME);

            // continue without captcha verification in case this is same as last logged in user
            if (    (activity instanceof LoginActivity && lastLoggedInUser != null && lastLoggedInUser.equals(userName)) ||
                    (activity instanceof SignupActivity && lastLoggedInUser == null) ) {

                // continue without captcha
                safetyResult.completed();
                return;
            }
        }


        // The site key comes from the server settings loaded into UserData.
        final String apiKey = UserData.getInstance().getServer().getCaptchaSiteKey();

        SafetyNetClient client = SafetyNet.getClient(activity);

        Task<SafetyNetApi.RecaptchaTokenResponse> task = client.verifyWithRecaptcha(apiKey);

        task.addOnSuccessListener(activity, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {

            @Override
            public void onSuccess(SafetyNetApi.RecaptchaTokenResponse recaptchaTokenResponse) {

                // Indicates communication with reCAPTCHA service was
                // successful.
                String userResponseToken = recaptchaTokenResponse.getTokenResult();

                // Only a non-empty token is stored and reported as completed.
                if (!userResponseToken.isEmpty()) {

                    safetyOutput.setCaptchaToken(userResponseToken);
                    safetyResult.completed();
                }
            }
        })
        .addOnFailureListener(activity, new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {

                // A failed reCAPTCHA call shows the raw exception message and reports failed().
                activity.showToast(e.getMessage());
                safetyResult.failed();
            }
        });
    }


    /**
     * Entry point. With an empty config, or one with no known codes, it completes right away
     * without touching SafetyNet.
     */
    public void checkSafety(final BaseActivity activity, final String safetyConfig,
                            final String userName, final ISafetyResult safetyResult) throws Exception {

        if (StringUtil.isEmpty(safetyConfig)) {

            // nothing to check
            safetyResult.completed();
            return;
        }

        // Any device code, on its own or with captcha codes, starts with attestation. For example,
        // "VDP1,VCL2" attests the device first and then always asks for a captcha.
        if (safetyConfig.contains(VERIFY_DEVICE_LEVEL1) ||
            safetyConfig.contains(VERIFY_DEVICE_LEVEL2) ||
            safetyConfig.contains(VERIFY_DEVICE_ONPHONE_LEVEL1) ||
            safetyConfig.contains(VERIFY_DEVICE_ONPHONE_LEVEL2) ) {

            verifyDevice(activity, safetyConfig, userName, safetyResult);
        }
        else if (safetyConfig.contains(VERIFY_CAPTCHA_LEVEL1) ||
                 safetyConfig.contains(VERIFY_CAPTCHA_LEVEL2) ) {

            // Captcha-only configs skip attestation, so the verify-device result is left as it
            // was.
            verifyCaptcha(activity, safetyConfig, userName, safetyResult);
        }
        else {

            safetyResult.completed();
        }

    }

    /**
     * Read after completed() to send the collected payload and token along.
     */
    public SafetyOutput getSafetyOutput() {
        return safetyOutput;
    }

    public void setSafetyOutput(SafetyOutput safetyOutput) {
        this.safetyOutput = safetyOutput;
    }
}
