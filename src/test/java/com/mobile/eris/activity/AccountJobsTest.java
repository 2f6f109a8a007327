/*
 * Robolectric tests that drive the app's account tasks from its launcher and check each result
 * twice: in the app's views, toasts and dialogs, and in the server's own records. Every test
 * starts from AppDriver.freshStart with one account made in setUp. AppDriver.launch, follow and
 * logIn move between activities, and waitFor polls until background work has landed before
 * anything is asserted. Server state is read back through AccountStore, or through serverLogin, a
 * plain login request whose JSON text the tests search for field values. Nested shadow classes
 * answer for the camera, the Play services check, the platform credential manager and Firebase
 * messaging, so paths that need a device can run in the JVM.
 */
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
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.alert.FirebaseNotifier;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.profile.PeopleServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.base2.SessionState;
import server.AccountStore;

/** The account jobs, each from the launcher, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs before each test. It starts from AppDriver.freshStart and only then creates the account
     * that most tests log in with, so that account is made on top of the fresh state.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount("ada@example.com", "secret1", "Ada Lovelace");
    }

    @Test
    public void malformedEmailAndShortPasswordShowFieldErrorsAndSendNothing() throws Exception {
        // launch returns the main activity, and follow picks up the LoginActivity it started. That
        // works because no session is stored after freshStart.
        LoginActivity login = follow(launch(), LoginActivity.class);
        AppDriver.submitLogin(login, "ada@example", "abc");
        // The condition is already true, so this waitFor only serves as a pause point before the
        // field errors are read.
        waitFor("the form check", () -> true);
        assertEquals(login.getString(R.string.signup_email_error), ((TextView) login.findViewById(R.id.input_email)).getError().toString());
        assertEquals(login.getString(R.string.signup_password_error), ((TextView) login.findViewById(R.id.input_password)).getError().toString());
        // The sleep and the second waitFor give any request the submit might have sent time to
        // answer. The asserts after them then show that no session was set and the login screen is
        // still open.
        Thread.sleep(300);
        waitFor("no request", () -> true);
        assertNull(SessionState.DEFAULT.account);
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsSentByEmail() throws Exception {
        LoginActivity login = follow(launch(), LoginActivity.class);
        // The reminder link opens a dialog; ShadowDialog.getLatestDialog returns it so its email
        // field can be filled in.
        login.findViewById(R.id.link_passwordreminder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextEmailInput)).setText("ada@example.com");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast appears only after the server replies, so the wait polls until there is any
        // toast text at all. The exact wording, including the address, is checked next.
        waitFor("the server's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Your password has been sent to ada@example.com.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsLinkOpensTheServersTermsPage() throws Exception {
        LoginActivity login = follow(launch(), LoginActivity.class);
        login.findViewById(R.id.link_policy_terms).performClick();
        TermsActivity terms = follow(login, TermsActivity.class);
        // shadowOf on the WebView gives the last URL it was asked to load.
        String url = shadowOf((WebView) terms.findViewById(R.id.terms_webview)).getLastLoadedUrl();
        // startsWith allows more query parameters after name=application. The URL is passed as the
        // message so a failure shows what was loaded.
        assertTrue(url, url.startsWith(server.StandInServer.BASE_URL + "/app/terms.xhtml?name=application"));
    }

    @Test
    public void aDeletedAccountIsRestoredFromItsInfoPageAndLogsInAgain() throws Exception {
        // logIn returns the main activity with a session already set. The drawer's settings action
        // then shows the settings rows.
        MainActivity main = logIn("ada@example.com", "secret1");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        main.findViewById(R.id.user_settings_edit_account).performClick();
        UpdateUserActivity settings = follow(main, UpdateUserActivity.class);
        // The account tab is built after the activity opens, so the delete button is waited for
        // before it is clicked.
        waitFor("the account tab", () -> settings.findViewById(R.id.button_delete_account_wrapper) != null);
        settings.findViewById(R.id.button_delete_account_wrapper).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls a direct login to the server until its answer carries msgId 1007. The two-account
        // test later checks for the same answer for the account it drops.
        waitFor("the account to be removed", () -> serverLogin("ada@example.com", "secret1").contains("\"msgId\":1007"));

        // the next start logs in with the stored credentials, to the account's info page
        AppDriver.restartProcess();
        // After the restart the stored credentials are sent again, and the server's answer makes
        // the main activity start InfoActivity with the removed-account text.
        InfoActivity info = follow(launch(), InfoActivity.class);
        assertEquals("This account was removed. You can restore it.", ((TextView) info.findViewById(R.id.info_msg_detail)).getText().toString());
        TextView restore = info.findViewById(R.id.info_msg_restore_account);
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        // Restoring finishes the info page. The session's account then has state N.
        waitFor("the restored account", info::isFinishing);
        assertEquals("N", SessionState.DEFAULT.account.getState());

        AppDriver.restartProcess();
        MainActivity again = launch();
        // MainActivity.services.timer is cast to LoginTask, and its loggedIn flag marks the
        // automatic login as done. Only after that are the started screens checked.
        waitFor("the next login", () -> ((app.base2.LoginTask) MainActivity.services.timer).loggedIn);
        // Drains every intent the new main activity started and fails if any of them opens
        // InfoActivity, so a restored account logs in the normal way.
        for (Intent i; (i = AppDriver.nextStarted(again)) != null; ) assertFalse(InfoActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    @Test
    public void everyThirdLoginOffersTheServersNewerVersionAndAboutShowsTheInstalledOne() throws Exception {
        // The server is set to offer version 1000 before any login.
        AccountStore.offerAppVersion(1000);
        logIn("ada@example.com", "secret1");
        MainActivity main = null;
        // logIn is the first login. Each pass of the loop restarts the process and waits for the
        // automatic login, making logins two and three, after which the update offer is expected.
        for (int login = 2; login <= 3; login++) {
            AppDriver.restartProcess();
            main = launch();
            waitFor("the automatic login", () -> ((app.base2.LoginTask) MainActivity.services.timer).loggedIn);
        }
        String offer = main.getString(R.string.app_update_description);
        // dialogText collects the latest dialog's text, and the offer string is looked for inside
        // it.
        waitFor("the update offer", () -> dialogText().contains(offer));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        main.findViewById(R.id.user_settings_about).performClick();
        // The About text begins with the app name, the package name and 168(168), one per line.
        // startsWith leaves room for more lines after them.
        assertTrue(dialogText(), dialogText().startsWith(main.getString(R.string.app_name) + "\n" + main.getPackageName() + "\n168(168)\n"));
    }

    @Test
    public void pickingOneOfTwoAccountsOnADeviceRemovesTheOther() throws Exception {
        // Gives the device a Google services id through a registered gservices provider before the
        // second account is made and any login runs.
        googleServicesId("3141592653589793");
        AppDriver.createAccount("bob@example.com", "secret2", "Bob Stone");
        MainActivity main = logIn("ada@example.com", "secret1");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        LoginActivity login = follow(main, LoginActivity.class);
        AppDriver.submitLogin(login, "bob@example.com", "secret2");
        // The chooser is a dialog holding a grid of accounts. The wait checks both that a dialog
        // exists and that it is the chooser, since another dialog could be the latest one.
        waitFor("the account chooser", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.multiple_accounts_grid_view) != null);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView accounts = chooser.findViewById(R.id.multiple_accounts_grid_view);
        // The grid shows exactly the two accounts that have logged in on this device.
        assertEquals(2, accounts.getAdapter().getCount());
        // Item 0 is picked. The fields filled afterwards belong to the setUp account, so position
        // 0 is that account here.
        accounts.performItemClick(null, 0, 0);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The email field is refilled with the kept account's user name, ada, not with its
        // address. The password must then be typed again.
        waitFor("the chosen account's fields", () -> "ada".equals(login.emailField.getText().toString()));
        login.passwordField.setText("secret1");
        login.loginButton.performClick();
        waitFor("the session of the account kept", () -> SessionState.DEFAULT.account != null);
        assertEquals("Ada Lovelace", SessionState.DEFAULT.account.getName());
        // The account that was not picked now gets the same msgId 1007 answer as a removed
        // account.
        assertTrue(serverLogin("bob@example.com", "secret2").contains("\"msgId\":1007"));
    }

    @Test
    public void phoneAskedForByTheServerIsVerifiedWithTheTextedCode() throws Exception {
        // Returns the phone validator that was reached through the server's request for a phone
        // check.
        PhoneValidatorActivity phone = phoneCheckAskedForByTheServer();
        ((EditText) phone.findViewById(R.id.phone_validator_number)).setText("1701234567");
        phone.findViewById(R.id.phone_validator_send_code).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the code step", () -> phone.findViewById(R.id.phone_validator_verify_layout).getVisibility() == View.VISIBLE);
        // The server's outbox for that number holds the texted message; its first entry is kept so
        // the code can be read from it.
        String text = AccountStore.outbox("1701234567").get(0);

        ((EditText) phone.findViewById(R.id.phone_validator_sms_code)).setText("000000");
        phone.findViewById(R.id.phone_validator_verify_code).performClick();
        // AppDriver.describe renders the activity's shown text, where the refusal message must
        // appear. The screen stays open for another try.
        waitFor("the refusal", () -> AppDriver.describe(phone).contains("The code is wrong."));
        assertFalse(phone.isFinishing());

        ((EditText) phone.findViewById(R.id.phone_validator_sms_code)).setText(text.substring(text.indexOf(':') + 1).trim());
        phone.findViewById(R.id.phone_validator_verify_code).performClick();
        waitFor("the verification", phone::isFinishing);
        assertEquals(phone.getString(R.string.phone_validator_success), ShadowToast.getTextOfLatestToast());
        // Once the right code is accepted, the server stores phoneVerified as VE for the account.
        assertEquals("VE", AccountStore.account("ada@example.com").get("phoneVerified"));
    }

    @Test
    public void aTakenUserNameIsMarkedWhileTypingAndAFreeOneIsSaved() throws Exception {
        // A second account owns the user name hopper, so the name check has a taken name to find.
        AppDriver.createAccount("hopper@example.com", "cobol59", "Grace Hopper");
        // settings opens the account tab and waits until the user name row exists.
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_edit_account, R.id.edit_username_group);
        settings.findViewById(R.id.edit_username_group).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The field is found by type rather than by id: it is the first EditText under the
        // dialog's decor view.
        EditText name = firstEditText(dialog.getWindow().getDecorView());
        name.setText("hopper");
        // After the server's check the field's tag becomes the string false, and a toast naming
        // the taken name follows.
        waitFor("the server's check", () -> "false".equals(name.getTag()));
        assertEquals(settings.getString(R.string.account_username_exists, "hopper"), ShadowToast.getTextOfLatestToast());

        name.setText("ada_l");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved name is checked by logging in with it as the user name.
        waitFor("the new user name", () -> serverLogin("ada_l", "secret1").contains("\"successful\":true"));
    }

    @Test
    public void aCityChosenOnTheProfileTabIsTheAccountsNewPlace() throws Exception {
        // Signs the account in through PeopleServer with country DE and city Berlin, so it already
        // has a place before the location row is used.
        PeopleServer.signIn("ada@example.com", "secret1", "DE", "Berlin");
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_edit_profile, R.id.profile_location_group);
        settings.findViewById(R.id.profile_location_group).performClick();
        LocationSelectorActivity places = follow(settings, LocationSelectorActivity.class);
        GridView grid = places.findViewById(R.id.location_grid_view);
        // The first level of the picker shows three regions.
        waitFor("the regions", () -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        // Clicking the first region reloads the same grid. Its new list also has three entries, so
        // the wait also needs a CityModel at position 0 to know the cities have arrived.
        waitFor("the cities of Bavaria", () -> grid.getAdapter().getCount() == 3 && places.adapter.getItem(0) instanceof com.mobile.eris.model.CityModel);
        grid.performItemClick(null, 0, 0);
        assertTrue(places.isFinishing());
        // Hands the picker's result to the settings activity with receiveResult, using the
        // picker's start intent and the result intent it set.
        shadowOf(settings).receiveResult(places.getIntent(), Activity.RESULT_OK, shadowOf(places).getResultIntent());
        waitFor("the move on the server", () -> serverLogin("ada@example.com", "secret1").contains("\"currCity\":\"Munich\""));
        // The location row shows region and city joined by a comma and a space.
        assertEquals("Bavaria, Munich", ((com.mobile.eris.custom.TextWithLabel) settings.findViewById(R.id.profile_location_group)).getTextView().getText().toString());
    }

    @Test
    public void aProfileChoiceIsPickedFromTheServersListOnTheProfileTab() throws Exception {
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_edit_profile, R.id.profile_relationtype_group);
        settings.findViewById(R.id.profile_relationtype_group).performClick();
        // The choice list is the first ListView inside the dialog's decor view.
        ListView choices = firstOfType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(4, choices.getAdapter().getCount());
        assertEquals("Married", choices.getAdapter().getItem(2));
        // Position 2 (Married) is stored on the server as RelationshipType 3, one more than the
        // list position.
        choices.getAdapter().getView(2, null, choices).performClick();
        waitFor("the choice on the server", () -> serverLogin("ada@example.com", "secret1").contains("\"RelationshipType\":\"3\""));
    }

    @Test
    public void tagsChosenOnTheProfileTabAreKeptByTheServer() throws Exception {
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_edit_profile, R.id.profile_tags_group);
        settings.findViewById(R.id.profile_tags_group).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup tags = dialog.findViewById(R.id.tags_container);
        // The tag dialog holds 50 tag views.
        assertEquals(50, tags.getChildCount());
        tags.getChildAt(1).performClick();
        // Children 1 and 5 are stored as profileHeader 2,6, one more than each child index. The
        // row shows their names, Music and Fitness.
        tags.getChildAt(5).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the tags on the server", () -> serverLogin("ada@example.com", "secret1").contains("\"profileHeader\":\"2,6\""));
        assertEquals("Music, Fitness", ((com.mobile.eris.custom.TextWithLabel) settings.findViewById(R.id.profile_tags_group)).getTextView().getText().toString());
    }

    @Test
    public void anotherSearchLocationStartsFromTheServersCountries() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        // The toolbar's right icon opens the search settings.
        main.findViewById(R.id.main_toolbar_right_icon).performClick();
        SearchSettingsActivity search = follow(main, SearchSettingsActivity.class);
        search.findViewById(R.id.search_location).performClick();
        // The location dialog's another-location entry opens the same picker the profile tab uses.
        ShadowDialog.getLatestDialog().findViewById(R.id.location_selector_anotherlocation).performClick();
        LocationSelectorActivity places = follow(search, LocationSelectorActivity.class);
        GridView grid = places.findViewById(R.id.location_grid_view);
        // -1 marks Germany as not found. The loop keeps the last position whose Rule path equals
        // Germany.
        int germany = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if ("Germany".equals(((com.mobile.eris.model.Rule) places.adapter.getItem(i)).getPath())) germany = i;
        // the drill-down from there is the profile tab's (aCityChosenOnTheProfileTabIsTheAccountsNewPlace)
        assertTrue(germany >= 0);
    }

    @Test
    public void contactFilterIsKeptByTheServerAndAutoLoginTurnedOffOnTheDevice() throws Exception {
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_message_filter, R.id.filter_block_without_photo);
        settings.findViewById(R.id.filter_block_without_photo).performClick();
        // The privacy part of the tab is built later, so the auto-login box is waited for before
        // it is unchecked.
        waitFor("the tab to be built", () -> settings.findViewById(R.id.privacy_auto_login) != null);
        ((LabelWithCheckBox) settings.findViewById(R.id.privacy_auto_login)).setChecked(false);
        waitFor("the filter on the server", () -> serverLogin("ada@example.com", "secret1").contains("\"BLOCKED_WITHOUT_PHOTO\":\"true\""));

        AppDriver.restartProcess();
        MainActivity main = launch();
        // With auto-login off, the next start goes to LoginActivity with an empty password field
        // instead of logging in.
        LoginActivity login = follow(main, LoginActivity.class);
        assertEquals("", login.passwordField.getText().toString());
        AppDriver.submitLogin(login, "ada@example.com", "secret1");
        waitFor("the session", () -> SessionState.DEFAULT.account != null);
        // The filter tab is opened again after a new login, so the checked box comes from the
        // server's saved value.
        UpdateUserActivity again = settings(main, R.id.user_settings_message_filter, R.id.filter_block_without_photo);
        assertTrue(((LabelWithCheckBox) again.findViewById(R.id.filter_block_without_photo)).isChecked());
    }

    @Test
    public void onlyMyCountryFilterAllowsTheAccountsCountryAlone() throws Exception {
        PeopleServer.signIn("ada@example.com", "secret1", "DE", "Berlin");
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_message_filter, R.id.filter_only_mycountry);
        settings.findViewById(R.id.filter_only_mycountry).performClick();
        // The allowed list becomes DE, the country of the earlier Berlin sign-in.
        waitFor("the filter on the server", () -> serverLogin("ada@example.com", "secret1").contains("\"ALLOWED_COUNTRIES\":\"DE\""));
        // With only-my-country on, both country lists are disabled.
        assertFalse(settings.findViewById(R.id.filter_allow_countries).isEnabled());
        assertFalse(settings.findViewById(R.id.filter_block_countries).isEnabled());
    }

    @Test
    public void themePickedOnTheAccountTabIsUsedByTheNextScreens() throws Exception {
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_edit_account, R.id.account_theme_layout);
        settings.findViewById(R.id.account_theme_layout).performClick();
        ThemeActivity themes = follow(settings, ThemeActivity.class);
        RecyclerView grid = themes.findViewById(R.id.theme_recyclerview);
        // A RecyclerView creates view holders only after measure and layout, so the grid is laid
        // out at 1080x1920 by hand. Without that, findViewHolderForAdapterPosition would have
        // nothing to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Two themes are offered, and the second is picked.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Picking a theme starts a new ThemeActivity. follow gets that activity so its resolved
        // theme can be read.
        ThemeActivity again = follow(themes, ThemeActivity.class);
        TypedValue primary = new TypedValue();
        again.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The primary colour of the new screen must match the picked theme's value.
        assertEquals(0xFF212121, primary.data);
        again.finish();
        // Finishing the theme screen starts MainActivity with the extra themeChanged set to the
        // string true.
        Intent home = AppDriver.nextStarted(again);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra("themeChanged"));
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedOnThePhotosTab() throws Exception {
        // The permissions are granted up front so the photo cell goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_myphotos, R.id.gridViewUserPhotos);
        GridView grid = settings.findViewById(R.id.gridViewUserPhotos);
        // The grid starts with one cell and holds two after the upload. Clicking that cell's
        // picture opens a chooser intent.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.user_photo).performClick();
        Intent picker = AppDriver.nextStarted(settings);
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        File picture = new File(settings.getCacheDir(), "beach.png");
        // Writes a real 16x16 PNG into the cache directory so the app has a readable file behind
        // the file URI it receives.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor("the uploaded photo in the grid", () -> grid.getAdapter().getCount() == 2);
        // The server then counts one photo for the account.
        assertTrue(serverLogin("ada@example.com", "secret1").contains("\"photoCount\":1"));
    }

    @Test
    public void anAvatarChosenOnThePhotosTabStandsForTheMissingPhoto() throws Exception {
        // settings waits until the avatar row is present.
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_myphotos, R.id.photos_avatar_layout);
        // the row shows at once; the photos reply (none) makes it the avatar offer
        waitFor("the avatar offer", () -> settings.findViewById(R.id.photos_avatar_layout).hasOnClickListeners());
        settings.findViewById(R.id.photos_avatar_layout).performClick();
        waitFor("the avatars", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.photos_avatar_list_layout) != null);
        ViewGroup avatars = ShadowDialog.getLatestDialog().findViewById(R.id.photos_avatar_list_layout);
        // Six avatars are offered. Child 2 is stored as avatarId 3, one more than its index, both
        // on the server and in the session.
        assertEquals(6, avatars.getChildCount());
        avatars.getChildAt(2).performClick();
        waitFor("the avatar on the server", () -> serverLogin("ada@example.com", "secret1").contains("\"avatarId\":3"));
        assertEquals(Long.valueOf(3), SessionState.DEFAULT.account.getAvatarId());
    }

    @Test
    @Config(shadows = CameraWithPicture.class)
    public void aSelfieTakenForThePhotoCheckIsSentForVerification() throws Exception {
        // A photo is uploaded first through PeopleServer before the photo check is opened.
        PeopleServer.signIn("ada@example.com", "secret1", "DE", "Berlin").uploadPhoto();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A default CameraInfo faces back (facing 0), so camera 0 is a back camera and camera 1
        // the front one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_edit_account, R.id.verify_photo_layout);
        settings.findViewById(R.id.verify_photo_layout).performClick();
        PhotoValidatorActivity validator = follow(settings, PhotoValidatorActivity.class);
        validator.findViewById(R.id.photo_validator_take_photo).performClick();
        Intent shot = AppDriver.nextStarted(validator);
        // AppDriver.open builds the camera activity from the intent the validator started.
        PhotoShotActivity camera = AppDriver.open(shot);
        SurfaceView preview = camera.findViewById(R.id.photo_shot_camera);
        // The fake surface holder does not report a surface by itself. Each registered callback is
        // therefore told of a new surface sized 640x480, as a real surface would report it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
            callback.surfaceChanged(preview.getHolder(), 0, 640, 480);
        }
        // The shutter icon leads to takePicture, which CameraWithPicture answers with its grey
        // picture; the ok button then shows.
        camera.findViewById(R.id.take_shot_icon).performClick();
        assertEquals(View.VISIBLE, camera.okButton.getVisibility());
        camera.okButton.performClick();
        waitFor("the upload", camera::isFinishing);
        // The upload sets photoVerified to SP on the server.
        assertEquals("SP", AccountStore.account("ada@example.com").get("photoVerified"));
        // The camera's result is handed back to the validator, which then starts
        // UpdateUserActivity and finishes.
        shadowOf(validator).receiveResult(shot, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        Intent account = AppDriver.nextStarted(validator);
        assertEquals(UpdateUserActivity.class.getName(), account.getComponent().getClassName());
        assertTrue(validator.isFinishing());
    }

    /** The device's camera: its picture is a plain grey square. */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        /**
         * The Camera this shadow stands for, passed to the callback as the camera that took the
         * picture.
         */
        @RealObject
        private Camera realCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xFF888888);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), realCamera);
        }
    }

    @Test
    @Config(shadows = {DeviceCredentials.class, DeviceWithPlayServices.class}, instrumentedPackages = "com.google.android.gms.common")
    public void theDevicesGoogleAccountSignsUpWithTheMissingFieldsAndLogsIn() throws Exception {
        // Adds a com.google account to the shadowed AccountManager; DeviceCredentials reads it
        // back when asked for a credential.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("grace@gmail.example", "com.google"));
        LoginActivity login = follow(launch(), LoginActivity.class);
        // The Google button is visible only because DeviceWithPlayServices reports the services as
        // available.
        assertEquals(View.VISIBLE, login.findViewById(R.id.app_sign_in_with_google).getVisibility());
        login.findViewById(R.id.app_sign_in_with_google).performClick();
        // Sign-up asks for the fields the credential lacks in a dialog with a gender radio group.
        // The wait checks for that group.
        waitFor("the missing fields", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.radioGrpGender) != null);
        AlertDialog fields = (AlertDialog) ShadowDialog.getLatestDialog();
        // The birth date is set directly on the SocialNetwork singleton rather than through the
        // dialog.
        com.mobile.eris.social.SocialNetwork.getInstance().setBirtDate("7/1/1990");
        fields.findViewById(R.id.radioFemale).performClick();
        fields.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the session of the new account", () -> SessionState.DEFAULT.account != null);
        // The new account's user name is the part of the device account's name before the @.
        assertEquals("grace", SessionState.DEFAULT.account.getUsername());
    }

    /** The device's Google Play services: installed and up to date. */
    @Implements(value = com.google.android.gms.common.GooglePlayServicesUtil.class, isInAndroidSdk = false)
    public static class DeviceWithPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(android.content.Context context) {
            return com.google.android.gms.common.ConnectionResult.SUCCESS;
        }
    }

    /**
     * The device's credential service (the platform Credential Manager): a Google sign-in request
     * gets the device's Google account as a Google id credential.
     */
    @Implements(value = android.credentials.CredentialManager.class, minSdk = 34)
    public static class DeviceCredentials {
        @Implementation
        protected void getCredential(android.content.Context context, android.credentials.GetCredentialRequest request,
                android.os.CancellationSignal cancellationSignal, java.util.concurrent.Executor executor,
                android.os.OutcomeReceiver<android.credentials.GetCredentialResponse, android.credentials.GetCredentialException> callback) {
            Account account = AccountManager.get(context).getAccountsByType("com.google")[0];
            com.google.android.libraries.identity.googleid.GoogleIdTokenCredential google =
                    new com.google.android.libraries.identity.googleid.GoogleIdTokenCredential.Builder().setId(account.name).setIdToken("id-token").build();
            executor.execute(() -> callback.onResult(new android.credentials.GetCredentialResponse(
                    new android.credentials.Credential(google.getType(), google.getData()))));
        }
    }

    @Test
    @Config(shadows = DevicePushService.class, instrumentedPackages = "com.google.firebase.messaging")
    public void pushTokenOfTheDeviceIsSentAtLoginAndAgainWhenItChanges() throws Exception {
        logIn("ada@example.com", "secret1");
        // and its answer in the app: a new token is not sent while one is under way
        waitFor("the device's token on the server", () -> "device-token-1".equals(AccountStore.account("ada@example.com").get("firebaseToken"))
                && !app.base2.FirebaseTokenSync.INSTANCE.busy);
        // Builds the app's FirebaseNotifier service through Robolectric and calls onNewToken as
        // the push service would when the token changes.
        FirebaseNotifier push = Robolectric.buildService(FirebaseNotifier.class).create().get();
        push.onNewToken("device-token-2");
        waitFor("the new token on the server", () -> "device-token-2".equals(AccountStore.account("ada@example.com").get("firebaseToken")));
    }

    /** The device's push service: it gives the app the token device-token-1. */
    @Implements(value = com.google.firebase.messaging.FirebaseMessaging.class, isInAndroidSdk = false)
    public static class DevicePushService {
        @Implementation
        protected static com.google.firebase.messaging.FirebaseMessaging getInstance() throws ReflectiveOperationException {
            // the service's object as the device has it (the test process has no Firebase app to
            // build one): made without its constructor, with this shadow answering its calls
            java.lang.reflect.Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            Object messaging = unsafe.getClass().getMethod("allocateInstance", Class.class)
                    .invoke(unsafe, com.google.firebase.messaging.FirebaseMessaging.class);
            java.lang.reflect.Field shadow = com.google.firebase.messaging.FirebaseMessaging.class.getDeclaredField("__robo_data__");
            shadow.setAccessible(true);
            shadow.set(messaging, new DevicePushService());
            return (com.google.firebase.messaging.FirebaseMessaging) messaging;
        }

        @Implementation
        protected com.google.android.gms.tasks.Task<String> getToken() {
            return com.google.android.gms.tasks.Tasks.forResult("device-token-1");
        }
    }

    // ---- rules and error paths of the jobs above

    @Test
    public void userNamesOutsideThePatternCannotBeConfirmedAndATakenOneIsRefusedByTheServer() throws Exception {
        AppDriver.createAccount("hopper@example.com", "cobol59", "Grace Hopper");
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_edit_account, R.id.edit_username_group);
        settings.findViewById(R.id.edit_username_group).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = firstEditText(dialog.getWindow().getDecorView());
        // A three-letter name and a 22-character one both leave the confirm button disabled.
        for (String refused : new String[] {"ada", "a234567890123456789012"}) {
            name.setText(refused);
            assertFalse(refused, dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        }
        // The field filters input: typing "Ada Lovelace!" leaves adalovelace, lowercased, without
        // the space or the mark.
        name.setText("Ada Lovelace!");
        assertEquals("adalovelace", name.getText().toString());
        // A taken name still fits the pattern, so the button is enabled; only the server refuses
        // it.
        name.setText("hopper");
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> AppDriver.describe(settings).contains("This user name is taken."));
        // After the refusal the old user name ada still logs in.
        assertTrue(serverLogin("ada", "secret1").contains("\"successful\":true"));
    }

    @Test
    public void onlyVerifiedPeopleFilterAsksForAPhotoVerificationFirst() throws Exception {
        UpdateUserActivity settings = settings(logIn("ada@example.com", "secret1"), R.id.user_settings_message_filter, R.id.filter_only_verified_people);
        LabelWithCheckBox verifiedOnly = settings.findViewById(R.id.filter_only_verified_people);
        verifiedOnly.performClick();
        // Without a verified photo the box stays unchecked, and a dialog asks for a photo
        // verification instead.
        assertFalse(verifiedOnly.isChecked());
        assertTrue(dialogText(), dialogText().contains(settings.getString(R.string.verify_photo_dialog_title)));
        // The same pause as in the login form test gives any stray request time to land before the
        // server's filters are searched.
        Thread.sleep(300);
        waitFor("no request", () -> true);
        assertFalse(serverLogin("ada@example.com", "secret1").contains("ONLY_VERIFIED_PEOPLE"));
    }

    @Test
    public void aPhoneNumberLeftEmptyIsNotSentAndAMalformedOneIsRefused() throws Exception {
        PhoneValidatorActivity phone = phoneCheckAskedForByTheServer();
        // With the number field left empty, a toast appears at once and no confirm dialog is
        // shown.
        phone.findViewById(R.id.phone_validator_send_code).performClick();
        assertEquals(phone.getString(R.string.phone_validator_number_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) phone.findViewById(R.id.phone_validator_number)).setText("12");
        phone.findViewById(R.id.phone_validator_send_code).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> AppDriver.describe(phone).contains("Please enter a valid phone number."));
        // The code step stays hidden after a refused number.
        assertEquals(View.GONE, phone.findViewById(R.id.phone_validator_verify_layout).getVisibility());
    }

    /** The server asks Ada (who logged in from Berlin before) to verify her phone: she logs in and follows its info page. */
    private static PhoneValidatorActivity phoneCheckAskedForByTheServer() throws Exception {
        // The account first signs in from DE and Berlin through PeopleServer, so the server knows
        // it from an earlier login.
        PeopleServer.signIn("ada@example.com", "secret1", "DE", "Berlin");
        // Marks the account on the server as needing a phone check, so the next login leads to
        // InfoActivity.
        AccountStore.requirePhoneVerification("ada@example.com");
        MainActivity main = logIn("ada@example.com", "secret1");
        InfoActivity info = follow(main, InfoActivity.class);
        // The info page's verify entry starts the phone validator that is returned.
        info.findViewById(R.id.info_msg_verify).performClick();
        return follow(info, PhoneValidatorActivity.class);
    }

    /** Opens a row of the settings screen (drawer, settings) and waits for a view of its tab. */
    private static UpdateUserActivity settings(MainActivity main, int row, int viewOfTab) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // After the drawer's settings action, the row is looked up in the main activity's views
        // and clicked.
        main.findViewById(row).performClick();
        UpdateUserActivity settings = follow(main, UpdateUserActivity.class);
        // The tab's views are built after the activity opens, so the helper waits for one of them
        // before returning.
        waitFor("the settings tab", () -> settings.findViewById(viewOfTab) != null);
        return settings;
    }

    private static EditText firstEditText(View view) {
        return firstOfType(view, EditText.class);
    }

    /**
     * Searches depth first in view order: the view itself if it has the type, otherwise each
     * child's subtree in turn. Returns null when nothing matches.
     */
    private static <T extends View> T firstOfType(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOfType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The device's Google services id, as its gservices provider gives it. */
    private static void googleServicesId(String id) {
        // Registers the provider under the gservices authority. Every query answers with one row,
        // key android_id and the given id, whatever the URI, projection or selection.
        ShadowContentResolver.registerProviderInternal("com.google.android.gsf.gservices", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
                cursor.addRow(new Object[] {"android_id", id});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                // The writing methods below change nothing: insert returns null and delete and
                // update report zero rows.
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The stand-in server's answer to a login with these credentials. */
    private static String serverLogin(String email, String password) {
        try {
            // Builds a GET request to dologin with the user name and password as query parameters.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.StandInServer.BASE_URL
                    + "/rest/auth/dologin?userName=" + email + "&password=" + password).openConnection();
            try (java.io.InputStream in = c.getInputStream()) {
                // Reads the whole body as UTF-8 text for the tests to search for field values.
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (java.io.IOException e) {
            // An IO failure, including an error status that makes getInputStream throw, becomes an
            // AssertionError so the calling test fails.
            throw new AssertionError(e);
        }
    }
}
