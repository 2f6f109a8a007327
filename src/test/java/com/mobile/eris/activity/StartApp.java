package com.mobile.eris.activity;

import static com.mobile.eris.activity.AppDriver.describe;

import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base2.SessionState;

/**
 * The start runner (README, "Start the app"); no test of a job, and not in the test suite.
 * It starts the stand-in server, launches the launcher activity through Robolectric and prints
 * each screen the app shows (view class, id, text): the login screen, then, after logging in with
 * an account made on the stand-in server (-Demail / -Dpassword, default demo@example.com /
 * demo1234), the main screen with its drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String email = System.getProperty("email", "demo@example.com");
        String password = System.getProperty("password", "demo1234");
        AppDriver.freshStart();
        AppDriver.createAccount(email, password, "Demo User");

        MainActivity main = AppDriver.launch();
        System.out.println(describe(main));
        LoginActivity login = AppDriver.follow(main, LoginActivity.class);
        System.out.println(describe(login));

        System.out.println(">> log in as " + email);
        AppDriver.submitLogin(login, email, password);
        // the session, or a dialog other than the "Logging in…" progress one (a refused login, say)
        AppDriver.waitFor("the login", () -> SessionState.DEFAULT.account != null
                || AppDriver.dialogText() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        if (SessionState.DEFAULT.account == null) {
            System.out.println(describe(login));
            return;
        }
        AppDriver.waitFor("the login screen to close", login::isFinishing);
        System.out.println(describe(main));
        System.out.println("== drawer");
        android.view.Menu drawer = ((com.google.android.material.navigation.NavigationView)
                main.findViewById(com.mobile.android.eris.R.id.nav_view)).getMenu();
        for (int i = 0; i < drawer.size(); i++) {
            if (drawer.getItem(i).isVisible()) {
                System.out.println("  " + main.getResources().getResourceEntryName(drawer.getItem(i).getItemId()) + " \"" + drawer.getItem(i).getTitle() + "\"");
            }
        }
    }
}
