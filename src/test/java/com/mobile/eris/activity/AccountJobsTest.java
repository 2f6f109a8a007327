package com.mobile.eris.activity;

import static com.mobile.eris.activity.AppDriver.dialogText;
import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.launch;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.base2.SessionState;

/** The account jobs (issue 6), each from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount("ada@example.com", "secret1", "Ada Lovelace");
    }

    @Test
    public void malformedEmailAndShortPasswordShowFieldErrorsAndSendNothing() throws Exception {
        LoginActivity login = follow(launch(), LoginActivity.class);
        AppDriver.submitLogin(login, "ada@example", "abc");
        waitFor("the form check", () -> true);
        assertEquals(login.getString(R.string.signup_email_error), ((TextView) login.findViewById(R.id.input_email)).getError().toString());
        assertEquals(login.getString(R.string.signup_password_error), ((TextView) login.findViewById(R.id.input_password)).getError().toString());
        Thread.sleep(300);
        waitFor("no request", () -> true);
        assertNull(SessionState.DEFAULT.account);
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsSentByEmail() throws Exception {
        LoginActivity login = follow(launch(), LoginActivity.class);
        login.findViewById(R.id.link_passwordreminder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextEmailInput)).setText("ada@example.com");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your password has been sent to ada@example.com.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsLinkOpensTheServersTermsPage() throws Exception {
        LoginActivity login = follow(launch(), LoginActivity.class);
        login.findViewById(R.id.link_policy_terms).performClick();
        TermsActivity terms = follow(login, TermsActivity.class);
        String url = shadowOf((WebView) terms.findViewById(R.id.terms_webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.StandInServer.BASE_URL + "/app/terms.xhtml?name=application"));
    }

    @Test
    public void deletedAccountCanNoLongerLogIn() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        main.findViewById(R.id.user_settings_edit_account).performClick();
        UpdateUserActivity settings = follow(main, UpdateUserActivity.class);
        waitFor("the account tab", () -> settings.findViewById(R.id.button_delete_account_wrapper) != null);
        settings.findViewById(R.id.button_delete_account_wrapper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the account to be removed", () -> serverLogin("ada@example.com", "secret1").contains("\"msgId\":1007"));

        AppDriver.restartProcess();
        MainActivity again = launch();
        LoginActivity login = follow(again, LoginActivity.class);
        AppDriver.submitLogin(login, "ada@example.com", "secret1");
        InfoActivity info = follow(login, InfoActivity.class);
        assertEquals("This account was removed. You can restore it.", ((TextView) info.findViewById(R.id.info_msg_detail)).getText().toString());
        assertNull(SessionState.DEFAULT.account);
    }

    /** The stand-in server's answer to a login with these credentials. */
    private static String serverLogin(String email, String password) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.StandInServer.BASE_URL
                    + "/rest/auth/dologin?userName=" + email + "&password=" + password).openConnection();
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
