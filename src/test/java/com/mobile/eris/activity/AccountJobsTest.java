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

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.alert.FirebaseNotifier;
import com.mobile.eris.custom.LabelWithCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.base2.SessionState;
import server.AccountStore;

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

    @Test
    public void contactFilterIsKeptByTheServerAndAutoLoginTurnedOffOnTheDevice() throws Exception {
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_message_filter, R.id.filter_block_without_photo);
        settings.findViewById(R.id.filter_block_without_photo).performClick();
        waitFor("the tab to be built", () -> settings.findViewById(R.id.privacy_auto_login) != null);
        ((LabelWithCheckBox) settings.findViewById(R.id.privacy_auto_login)).setChecked(false);
        waitFor("the filter on the server", () -> serverLogin("ada@example.com", "secret1").contains("\"BLOCKED_WITHOUT_PHOTO\":\"true\""));

        AppDriver.restartProcess();
        MainActivity main = launch();
        LoginActivity login = follow(main, LoginActivity.class);
        assertEquals("", login.passwordField.getText().toString());
        AppDriver.submitLogin(login, "ada@example.com", "secret1");
        waitFor("the session", () -> SessionState.DEFAULT.account != null);
        UpdateUserActivity again = settings(main, R.id.user_settings_message_filter, R.id.filter_block_without_photo);
        assertTrue(((LabelWithCheckBox) again.findViewById(R.id.filter_block_without_photo)).isChecked());
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedOnThePhotosTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_myphotos, R.id.gridViewUserPhotos);
        GridView grid = settings.findViewById(R.id.gridViewUserPhotos);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.user_photo).performClick();
        Intent picker = AppDriver.nextStarted(settings);
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        File picture = new File(settings.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("the uploaded photo in the grid", () -> grid.getAdapter().getCount() == 2);
        assertTrue(serverLogin("ada@example.com", "secret1").contains("\"photoCount\":1"));
    }

    @Test
    public void pushTokenOfTheDeviceIsSentToTheServer() throws Exception {
        logIn("ada@example.com", "secret1");
        FirebaseNotifier push = Robolectric.buildService(FirebaseNotifier.class).create().get();
        push.onNewToken("device-token-1");
        waitFor("the token on the server", () -> "device-token-1".equals(AccountStore.account("ada@example.com").get("firebaseToken")));
    }

    // ---- rules and error paths of the jobs above

    @Test
    public void onlyVerifiedPeopleFilterAsksForAPhotoVerificationFirst() throws Exception {
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_message_filter, R.id.filter_only_verified_people);
        LabelWithCheckBox verifiedOnly = settings.findViewById(R.id.filter_only_verified_people);
        verifiedOnly.performClick();
        assertFalse(verifiedOnly.isChecked());
        assertTrue(dialogText(), dialogText().contains(settings.getString(R.string.verify_photo_dialog_title)));
        Thread.sleep(300);
        waitFor("no request", () -> true);
        assertFalse(serverLogin("ada@example.com", "secret1").contains("ONLY_VERIFIED_PEOPLE"));
    }

    /** Opens a row of the settings screen (drawer, settings) and waits for a view of its tab. */
    private static UpdateUserActivity settings(MainActivity main, int row, int viewOfTab) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        main.findViewById(row).performClick();
        UpdateUserActivity settings = follow(main, UpdateUserActivity.class);
        waitFor("the settings tab", () -> settings.findViewById(viewOfTab) != null);
        return settings;
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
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
