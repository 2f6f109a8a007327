package com.mobile.eris.activity;

import static com.mobile.eris.activity.AppDriver.dialogText;
import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.launch;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.mobile.android.eris.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.base2.SessionState;

/** Sign-up: from the login screen, through the stand-in server, into a session. */
@RunWith(RobolectricTestRunner.class)
public class SignupJobTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount("ada@example.com", "secret1", "Ada Lovelace");
    }

    /**
     * Returns right after the sign-up click. The server's answer arrives later, so callers poll
     * the session or the dialog.
     */
    private static SignupActivity fillSignup(String name, String email, String password) throws Exception {
        LoginActivity login = follow(launch(), LoginActivity.class);
        login.findViewById(R.id.link_signup).performClick();
        SignupActivity signup = follow(login, SignupActivity.class);
        ((TextView) signup.findViewById(R.id.input_name)).setText(name);
        ((TextView) signup.findViewById(R.id.input_email)).setText(email);
        ((TextView) signup.findViewById(R.id.input_password)).setText(password);
        // the date picker hands its date back in this form
        signup.setBirtDate("7/1/1990");
        // Choosing a sex option is part of the form the test completes before submitting.
        signup.findViewById(R.id.radioFemale).performClick();
        signup.findViewById(R.id.btn_signup).performClick();
        return signup;
    }

    @Test
    public void signingUpCreatesTheAccountAndLogsIn() throws Exception {
        fillSignup("Grace Hopper", "grace@example.com", "cobol59");
        // The session's account is set only after the server accepts the new account and the login
        // that follows completes.
        waitFor("the session of the new account", () -> SessionState.DEFAULT.account != null);
        assertEquals("Grace Hopper", SessionState.DEFAULT.account.getName());
    }

    @Test
    public void signingUpWithATakenEmailShowsTheServersRefusal() throws Exception {
        fillSignup("Ada Again", "ada@example.com", "other12");
        // the "creating your account" progress shows first; the server's message replaces it
        waitFor("the sign-up error", () -> dialogText() != null && dialogText().contains("This e-mail address is already registered."));
        // The refusal leaves no logged-in account behind.
        assertNull(SessionState.DEFAULT.account);
    }
}
