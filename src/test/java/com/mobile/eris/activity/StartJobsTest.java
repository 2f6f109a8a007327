/*
 * Covers the app's start: launch without a session, login (including a password containing '&'), a
 * refused login, automatic login after a process restart, sticker sync from stored config, logout,
 * exit and help. setUp resets the app and creates one account. Each test starts from launch() or
 * AppDriver.logIn and follows activities or polls shared state with waitFor. drawerItem fires
 * drawer entries directly through the menu, and ExitCatcher turns System.exit into a recorded
 * status so the exit test can finish.
 */
package com.mobile.eris.activity;

import static com.mobile.eris.activity.AppDriver.dialogText;
import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.launch;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.nextStarted;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base2.SessionState;

/** The start: launch, log in, auto-login, log out, exit and help, each from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount("ada@example.com", "secret1", "Ada Lovelace");
    }

    @Test
    public void launchWithNoStoredSessionShowsTheLoginScreen() throws Exception {
        // With no stored session, the launcher hands over to the login screen, and its email,
        // password and login button are shown.
        MainActivity main = launch();
        LoginActivity login = follow(main, LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_email).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        assertNull(SessionState.DEFAULT.account);
    }

    @Test
    public void logInWithEmailAndPasswordShowsTheMainScreen() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        assertEquals("Ada Lovelace", SessionState.DEFAULT.account.getName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_toolbar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_bar).getVisibility());
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_search, R.id.nav_live_streams, R.id.nav_messages, R.id.nav_group_messages,
                R.id.nav_my_stories, R.id.nav_gifts, R.id.nav_photos, R.id.nav_visitors, R.id.nav_calls,
                R.id.nav_notifications, R.id.nav_settings, R.id.nav_logout, R.id.nav_shutdown, R.id.nav_help};
        // Each expected drawer entry must exist. A failure message gives the missing item's
        // resource name.
        for (int id : items) assertNotNull(main.getResources().getResourceEntryName(id), drawer.findItem(id));
        // the first page is the search
        assertEquals(main.getString(R.string.left_menu_search), ((Toolbar) main.findViewById(R.id.main_toolbar)).getTag(R.id.main_toolbar));
    }

    @Test
    public void logInWithAnAmpersandInThePasswordShowsTheMainScreen() throws Exception {
        // The '&' has to survive the request to the server, or the login would not match the
        // stored password.
        AppDriver.createAccount("bob@example.com", "tea&cake1", "Bob Stone");
        logIn("bob@example.com", "tea&cake1");
        assertEquals("Bob Stone", SessionState.DEFAULT.account.getName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = follow(launch(), LoginActivity.class);
        AppDriver.submitLogin(login, "ada@example.com", "wrong12");
        // the "logging in" progress shows first; the server's message replaces it
        waitFor("the login error", () -> dialogText() != null && dialogText().contains("Wrong e-mail, user name or password."));
        // After a refused login the login screen stays open and no session is set.
        assertFalse(login.isFinishing());
        assertNull(SessionState.DEFAULT.account);
    }

    @Test
    public void launchWithStoredCredentialsLogsInAutomatically() throws Exception {
        // The first login leaves credentials behind. The process restart then drops in-memory
        // state, so the next launch can log in only from what was stored.
        logIn("ada@example.com", "secret1");
        AppDriver.restartProcess();

        MainActivity main = launch();
        // MainActivity.services.timer is the login task in this flow. Its loggedIn flag shows the
        // automatic login completed.
        waitFor("the automatic login", () -> ((app.base2.LoginTask) MainActivity.services.timer).loggedIn);
        // Drains every started intent and requires that none opened LoginActivity, which proves no
        // credentials were asked for.
        for (Intent i; (i = nextStarted(main)) != null; ) {
            assertFalse(LoginActivity.class.getName().equals(i.getComponent().getClassName()));
        }
        waitFor("the main screen", () -> main.findViewById(R.id.main_bottom_bar) != null);
    }

    @Test
    public void aProcessStartedAgainWhileLoggedInSyncsTheStickersWithItsStoredConfig() throws Exception {
        logIn("ada@example.com", "secret1");
        // Both cache entries must exist before the restart, or there would be no stored config to
        // sync against.
        waitFor("the stored config and account", () -> app.util.LocationHelper.hasCacheEntry("serverConfigData")
                && app.util.LocationHelper.hasCacheEntry("userConfigData"));
        AppDriver.restartProcess();

        launch();
        // the config's reply finds the stored config in the session: the sticker set is synced
        app.storage.ImageLoader stored = (app.storage.ImageLoader) MainActivity.services.config;
        // STICKERS_VERSION becomes "1" in the config store only after the config reply is applied.
        waitFor("the synced stickers", () -> "1".equals(stored.getConfigValue("STICKERS_VERSION")));
        assertEquals("Ada Lovelace", SessionState.DEFAULT.account.getName());
    }

    @Test
    public void logOutFromTheDrawerGoesBackToTheLoginScreen() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        // Logging out clears the session and brings back a login screen with its button.
        drawerItem(main, R.id.nav_logout);
        LoginActivity login = follow(main, LoginActivity.class);
        assertNull(SessionState.DEFAULT.account);
        assertNotNull(login.findViewById(R.id.btn_login));
    }

    @Test
    public void exitFromTheDrawerAsksAndEndsTheApp() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        drawerItem(main, R.id.nav_shutdown);
        // The exit entry first asks for confirmation; the dialog's text must contain the app's
        // exit message.
        assertTrue(dialogText(), dialogText().contains(main.getString(R.string.app_exit_message)));

        // While this manager is installed, System.exit throws instead of stopping the JVM and
        // records its status. Idling the main looper runs the work the positive button posted.
        ExitCatcher exit = new ExitCatcher();
        System.setSecurityManager(exit);
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } finally {
            // Removed in finally, so a failed assertion or exception cannot leave exit blocked for
            // later tests.
            System.setSecurityManager(null);
        }
        // The app exits with status 1.
        assertEquals(Integer.valueOf(1), exit.status);
    }

    @Test
    public void helpFromTheDrawerOpensTheFaqPageAndTheSupportChat() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        drawerItem(main, R.id.nav_help);
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.app_help_faq_name).performClick();
        HelpFaqActivity faq = follow(main, HelpFaqActivity.class);
        WebView page = faq.findViewById(R.id.help_faq_webview);
        // The FAQ web view's last loaded URL contains /app/faq.xhtml, and the failure message
        // shows the URL actually loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/app/faq.xhtml"));

        // The help dialog is opened again because the first one was used for the FAQ. Its support
        // row is clicked through the label's parent view.
        drawerItem(main, R.id.nav_help);
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.app_help_support_name).getParent()).performClick();
        Intent chat = nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    private static void drawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // The always-true condition is there for the pass through waitFor, so the drawer action's
        // posted work can run before the test goes on.
        waitFor("the drawer action", () -> true);
    }

    /** Records the status of an exit instead of ending the test run. */
    @SuppressWarnings("removal")
    private static final class ExitCatcher extends SecurityManager {
        /**
         * Stays null until an exit is attempted.
         */
        Integer status;

        @Override
        public void checkExit(int status) {
            // Records the status, then throws SecurityException so the exit call returns to the
            // caller instead of ending the run.
            this.status = status;
            throw new SecurityException("exit " + status);
        }

        /**
         * Allows every other permission, so installing this manager does not make unrelated
         * operations in the test fail.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }
    }
}
