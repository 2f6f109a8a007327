/*
 * Starts Google sign-in through the Credential Manager when its view is clicked. onClick builds a
 * Google ID option from the server client id in the session settings and a fresh nonce, wraps it
 * in a credential request, and hands the request to getCredentialAsync along with a GameHelper
 * built from this listener. The result comes back on a single background thread shared by every
 * instance. Any exception along the way is reported to CrashReporter instead of being thrown to
 * the click dispatcher.
 */
package com.mobile.eris.social;

import app.base2.SessionState;
import app.broadcast.ActionCallbackListener;
import app.broadcast.GameHelper;
import app.security.SecurityUtilsKt;
import app.util.CrashReporter;
import app.util.DateUtils;

import android.os.CancellationSignal;
import android.view.View;

import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.mobile.eris.activity.LoginActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Login with google action listener
 */
public final class LoginClickListener implements View.OnClickListener {
    /**
     * The executor is static, so all instances share one worker thread; the Credential Manager
     * delivers results there rather than on the UI thread.
     */
    private static final ExecutorService CREDENTIAL_EXECUTOR = Executors.newSingleThreadExecutor();
    public final ActionCallbackListener loginHelper;
    public final LoginActivity activity;

    public LoginClickListener(ActionCallbackListener loginHelper, LoginActivity activity) {
        this.loginHelper = loginHelper;
        this.activity = activity;
    }


    @Override
    public final void onClick(View view) {
        try {
            SecurityUtilsKt.installDefaultSslSocketFactory();

            // The Google ID token will be issued for this server client id.
            String samplerId = SessionState.DEFAULT.settings.getServerClientId();

            // Disabling the authorized-accounts filter lists every Google account on the device,
            // not only those that signed in before; with auto-select off the user always picks
            // one.
            GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(samplerId)
                    .setNonce(String.valueOf(DateUtils.generateUniqueId()))
                    .setAutoSelectEnabled(false)
                    .build();


            GetCredentialRequest request = new GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build();
            LoginActivity entity = activity;
            // The inner catch covers creating and calling the Credential Manager, while the outer
            // one covers the SSL setup, settings lookup and request building.
            try {
                CredentialManager credentialManager = CredentialManager.create(entity);
                GameHelper callback = new GameHelper(this, 18);
                credentialManager.getCredentialAsync(
                        entity,
                        request,
                        new CancellationSignal(),
                        CREDENTIAL_EXECUTOR,
                        callback);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
