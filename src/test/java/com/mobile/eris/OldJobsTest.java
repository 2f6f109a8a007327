/*
 * Robolectric tests that drive the old drawer handler of MainBaseActivity and check what the app's
 * MainActivity then shows, alongside what the server holds. setUp resets the shared UserData
 * singleton and creates two accounts. It signs both in as PeopleServer sessions, logs the app in
 * as the first, builds the old activity and selects the travel page. Navigation goes through
 * oldMain, while grids and the pager are read from main. Each test acts on the UI and then polls
 * with waitFor until the grids or the server, queried through ada or bob, reach the expected
 * state.
 */
package com.mobile.eris;

import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MainBaseActivity;
import com.mobile.eris.activity.TravelCreatorActivity;
import com.mobile.eris.alert.NotifyReceiver;
import com.mobile.eris.alert.PhoneNotifier;
import com.mobile.eris.common.UserData;
import com.mobile.eris.cons.GlobalParams;
import com.mobile.eris.service.AppService;
import com.mobile.eris.service.NotificationService;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.Meeting;
import com.mobile.eris.profile.PeopleServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The OLD generation's jobs: its main screen as the host starts it, the handlers behind
 * its drawer, trips, meetings and the message tabs, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OldJobsTest {
    /**
     * A server session for the same account the app logs in as, used to read and change that
     * user's data directly on the server.
     */
    private PeopleServer ada;
    /**
     * The second user, who creates the trips, meetings, messages and interests that the first
     * user's screens must list.
     */
    private PeopleServer bob;
    /**
     * The activity returned by the app's login; pages, grids and the pager are looked up here, and
     * its getActiveMenuId tells which page is active.
     */
    private MainActivity main;
    /**
     * A separately built old main screen whose navigation handler and toolbar the tests use; it
     * can finish itself, as the timeout test shows, and must then be rebuilt.
     */
    private MainBaseActivity oldMain;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so that the accounts and logins below start from AppDriver's
        // fresh state.
        AppDriver.freshStart();
        // UserData is a singleton, so its user, server and session id are cleared in each setup;
        // otherwise a login from an earlier test would carry over.
        UserData.getInstance().setUser(null);
        UserData.getInstance().setServer(null);
        UserData.getInstance().setSessionId(null);
        AppDriver.createAccount("ada@example.com", "secret1", "Ada Lovelace");
        AppDriver.createAccount("bob@example.com", "secret2", "Bob Builder");
        ada = PeopleServer.signIn("ada@example.com", "secret1", "GB", "London");
        bob = PeopleServer.signIn("bob@example.com", "secret2", "DE", "Munich");
        // the app's login is the old code's session too
        main = AppDriver.logIn("ada@example.com", "secret1");
        // Built only after logIn, so the old code finds the session that the login just stored.
        oldMain = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        // Every test therefore starts with the travel page requested.
        select(R.id.nav_travels);
    }

    /**
     * Passes a menu item carrying only the id to the old drawer handler; the effect is checked on
     * main, not on oldMain.
     */
    private void select(int itemId) {
        oldMain.onNavigationItemSelected(new RoboMenuItem(itemId));
    }

    private GridView grid(int id) {
        // Returns null both when the view is missing and when its adapter is not set yet, so
        // waitFor conditions can poll this until the page has loaded.
        View view = main.findViewById(id);
        return view instanceof GridView && ((GridView) view).getAdapter() != null ? (GridView) view : null;
    }

    private static int count(GridView grid) {
        // A null grid or adapter counts as 0 rows, so a condition such as count(...) == 1 keeps
        // waiting instead of throwing.
        ListAdapter adapter = grid == null ? null : grid.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private static String texts(View view) {
        // Depth first, each TextView adds its text and a newline; a row with a name and a message
        // gives "name\nmessage\n", which callers search with contains.
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    private static <T extends View> T first(View view, Class<T> type) {
        // Pre-order search: the view itself is checked before its children, and the first match in
        // child order wins; null when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Types into the input dialog on top and confirms it. */
    private static void answerDialog(String text) {
        // Assumes the latest shown dialog is an AlertDialog whose window holds an EditText.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = first(dialog.getWindow().getDecorView(), EditText.class);
        // With null, nothing is typed and the dialog is confirmed with whatever text it already
        // holds.
        if (text != null) input.setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private ViewPager pager() {
        // May be null until the travel or message page has been built, which callers wait for.
        return main.findViewById(R.id.main_view_pager);
    }

    /** The grid of a tab of the page shown (a tab fragment's own view). */
    private GridView tabGrid(int position, int gridId) {
        // The tab fragment comes from getItem of whichever of the two fragment adapter kinds the
        // pager holds; any other adapter type fails the cast.
        PagerAdapter adapter = pager().getAdapter();
        androidx.fragment.app.Fragment tab = adapter instanceof FragmentStatePagerAdapter
                ? ((FragmentStatePagerAdapter) adapter).getItem(position) : ((androidx.fragment.app.FragmentPagerAdapter) adapter).getItem(position);
        // A fragment whose view is not created yet gives null, so callers keep polling.
        View view = tab.getView() == null ? null : tab.getView().findViewById(gridId);
        return view instanceof GridView && ((GridView) view).getAdapter() != null ? (GridView) view : null;
    }

    /** Selects a row with a long press, then removes the selection from the toolbar, confirmed. */
    private void removeRow(GridView grid, int position) {
        // The row view is built fresh from the adapter, and the position is passed as both
        // position and id; the long press must come first, or the toolbar remove has no selection
        // to act on.
        View row = grid.getAdapter().getView(position, null, grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, row, position, position);
        oldMain.findViewById(R.id.action_toolbar_remove_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The trips of one type that another user finds on the server (0 seekers, 1 offers). */
    private JSONArray trips(int type) {
        // Read as bob, so it lists what a different user sees.
        try {
            return bob.call("/rest/travel/loadall", "travelType", String.valueOf(type)).getJSONArray("data");
        } catch (Exception e) {
            // Any failure of the call becomes an unchecked exception, so callers such as waitFor
            // conditions need no handler.
            throw new IllegalStateException(e);
        }
    }

    /** The trip creator opened from a travel tab's button. */
    private TravelCreatorActivity openCreator(int tab) throws Exception {
        // The tab is switched first; its grid only gets an adapter once the tab has loaded.
        pager().setCurrentItem(tab);
        waitFor("travel tab " + tab, () -> tabGrid(tab, R.id.travel_grid_view) != null);
        ((View) tabGrid(tab, R.id.travel_grid_view).getParent()).findViewById(R.id.travel_creator).performClick();
        TravelCreatorActivity creator = follow(main, TravelCreatorActivity.class);
        // The form counts as ready once the note field has a click listener; clicking it earlier
        // would open no dialog.
        waitFor("the trip form", () -> creator.findViewById(R.id.travel_note).hasOnClickListeners());
        return creator;
    }

    private static void edit(TravelCreatorActivity creator, int field, String value) {
        // The click opens the field's input dialog, which answerDialog fills and confirms.
        creator.findViewById(field).performClick();
        answerDialog(value);
    }

    @Test
    public void theOldDrawerOpensItsPagesFromTheServer() throws Exception {
        // getActiveMenuId returns the string id of the page label, not the drawer item id.
        waitFor("the travel tabs", () -> main.getActiveMenuId() == R.string.left_menu_travels && grid(R.id.travel_grid_view) != null);
        select(R.id.nav_meetings);
        waitFor("the meetings", () -> main.getActiveMenuId() == R.string.left_menu_meetings && grid(R.id.meeting_grid_view) != null);
        select(R.id.nav_messages);
        waitFor("the messages", () -> main.getActiveMenuId() == R.string.left_menu_messages && grid(R.id.msg_grid_view) != null);
        // Each pair is a drawer item and the label string id that main should report; these six
        // pages are checked only for becoming active.
        int[][] pages = {{R.id.nav_gifts, R.string.left_menu_gifts}, {R.id.nav_visitors, R.string.left_menu_visitors},
                {R.id.nav_notifications, R.string.left_menu_notifications}, {R.id.nav_settings, R.string.left_menu_settings},
                {R.id.nav_search, R.string.left_menu_search}, {R.id.nav_live_streams, R.string.left_menu_live_streams}};
        for (int[] page : pages) {
            select(page[0]);
            waitFor("the page " + main.getString(page[1]), () -> main.getActiveMenuId() == page[1]);
        }
    }

    @Test
    public void aTripIsSoughtEditedRemovedAndOffered() throws Exception {
        // Tab 0 holds seekers and tab 1 offers, matching trip types 0 and 1 in trips().
        TravelCreatorActivity seek = openCreator(0);
        edit(seek, R.id.travel_note, "Two weeks by the sea");
        // Editing the note alone puts the trip on the server; no save action is taken.
        waitFor("the trip on the server", () -> trips(0).length() == 1);
        assertEquals("Two weeks by the sea", trips(0).getJSONObject(0).getString("note"));
        // The first form is closed before the creator is opened again.
        seek.finish();
        // opened again, the form shows the trip as saved, and an edit is saved at once
        TravelCreatorActivity again = openCreator(0);
        waitFor("the saved note", () -> "Two weeks by the sea".contentEquals(((TextWithLabel) again.findViewById(R.id.travel_note)).getTextView().getText()));
        edit(again, R.id.travel_maximum_age, "40");
        // optJSONObject and optInt give 0 on a momentarily empty list, so polling goes on instead
        // of throwing.
        waitFor("the edit on the server", () -> trips(0).optJSONObject(0).optInt("maxAge") == 40);
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // Deleting finishes the form, and only then is the server list expected to be empty.
        waitFor("the trip removed", () -> again.isFinishing());
        assertEquals(0, trips(0).length());

        TravelCreatorActivity offer = openCreator(1);
        edit(offer, R.id.travel_note, "A room in town");
        waitFor("the offer on the server", () -> trips(1).length() == 1);
        assertEquals("A room in town", trips(1).getJSONObject(0).getString("note"));
    }

    @Test
    public void aMeetingIsRequestedAcceptedAndRemoved() throws Exception {
        // Bob's offer is stored on the server before the offers tab loads, so it appears as that
        // tab's single row.
        bob.call("/rest/travel/save", "travelType", "1", "note", "A room in Munich", "countryCode", "DE", "cityCode", "Munich");
        // setUp only requested the travel page, so the pager may not exist yet.
        waitFor("the travel tabs", () -> pager() != null);
        pager().setCurrentItem(1);
        waitFor("Bob's offer", () -> count(tabGrid(1, R.id.travel_grid_view)) == 1);
        GridView offers = tabGrid(1, R.id.travel_grid_view);
        // The offer row's action button opens the meeting request dialog whose note field is
        // filled next.
        offers.getAdapter().getView(0, null, offers).findViewById(R.id.travel_action_button).performClick();
        Dialog request = ShadowDialog.getLatestDialog();
        ((EditText) request.findViewById(R.id.meeting_request_note)).setText("Shall we meet?");
        ((AlertDialog) request).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the lambda hand the found request out for the assertions after the
        // wait.
        JSONObject[] asked = new JSONObject[1];
        waitFor("the request at Bob's", () -> {
            try {
                JSONArray mine = bob.call("/rest/meeting/load", "loadType", "0").getJSONArray("data");
                asked[0] = mine.length() == 1 ? mine.getJSONObject(0) : null;
                return asked[0] != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("Shall we meet?", asked[0].getString("note"));
        // Only the part before the first comma is compared, so "Munich, something" gives "Munich",
        // the city of Bob's offer.
        assertEquals("Munich", asked[0].getString("location").split(",")[0].trim());

        // Bob also asks for a meeting, so the meetings grid holds two rows: the request just sent
        // and this one.
        bob.call("/rest/meeting/create", "toProfileId", String.valueOf(UserData.getInstance().getUser().getId()), "location", "Berlin", "note", "Coffee?");
        select(R.id.nav_meetings);
        waitFor("both meetings", () -> count(grid(R.id.meeting_grid_view)) == 2);
        GridView meetings = grid(R.id.meeting_grid_view);
        // The row order is not fixed, so Bob's row is found by its note: if row 0 says "Coffee?",
        // bobs is 0, otherwise 1.
        int bobs = "Coffee?".equals(((Meeting) meetings.getAdapter().getItem(0)).getNote()) ? 0 : 1;
        meetings.getAdapter().getView(bobs, null, meetings).findViewById(R.id.meeting_action_accept).performClick();
        waitFor("the meeting accepted", () -> "ACCEPTED".equals(((Meeting) meetings.getAdapter().getItem(bobs)).getMeetingStatus()));
        // After the acceptance, Bob's loadType 1 list holds exactly one meeting.
        assertEquals(1, bob.call("/rest/meeting/load", "loadType", "1").getJSONArray("data").length());

        // Once Bob's meeting is removed, the one row left must be the request sent earlier.
        removeRow(meetings, bobs);
        waitFor("the meeting removed", () -> count(meetings) == 1);
        assertEquals("Shall we meet?", ((Meeting) meetings.getAdapter().getItem(0)).getNote());
    }

    @Test
    public void theMessageTabsListAndRemoveEntries() throws Exception {
        String adaId = String.valueOf(UserData.getInstance().getUser().getId());
        // One message and one interest from Bob fill the inbox (tab 0), the last contacts (tab 2)
        // and the interests (tab 3).
        bob.call("/rest/msg/sendmsg", "profileId", adaId, "content", "Hello Ada", "msgId", "77");
        bob.call("/rest/profile/show_interest", "profileId", adaId);
        select(R.id.nav_messages);
        waitFor("the inbox", () -> count(tabGrid(0, R.id.msg_grid_view)) == 1);
        assertTrue(texts(tabGrid(0, R.id.msg_grid_view).getAdapter().getView(0, null, tabGrid(0, R.id.msg_grid_view))).contains("Bob Builder"));
        pager().setCurrentItem(2);
        waitFor("the last contacts", () -> count(tabGrid(2, R.id.msg_grid_view)) == 1);
        pager().setCurrentItem(3);
        waitFor("the interests", () -> count(tabGrid(3, R.id.people_grid_view)) == 1);
        removeRow(tabGrid(3, R.id.people_grid_view), 0);
        waitFor("the interest removed", () -> count(tabGrid(3, R.id.people_grid_view)) == 0);
        // Each removal in the UI is also confirmed on the server through the first user's session.
        assertEquals(0, ada.call("/rest/profile/load_interest_list").getJSONArray("data").length());

        pager().setCurrentItem(0);
        waitFor("the inbox again", () -> count(tabGrid(0, R.id.msg_grid_view)) == 1);
        removeRow(tabGrid(0, R.id.msg_grid_view), 0);
        waitFor("the conversation removed", () -> count(tabGrid(0, R.id.msg_grid_view)) == 0);
        assertEquals(0, ada.call("/rest/msg/loadinbox", "onlineStatus", "0").getJSONArray("data").length());

        // The block is made on the server before tab 4 is shown, so that tab loads it as its one
        // row.
        ada.call("/rest/profile/block", "profileId", String.valueOf(bob.id));
        pager().setCurrentItem(4);
        waitFor("the blocked", () -> count(tabGrid(4, R.id.people_grid_view)) == 1);
        removeRow(tabGrid(4, R.id.people_grid_view), 0);
        waitFor("the block removed", () -> count(tabGrid(4, R.id.people_grid_view)) == 0);
        assertEquals(0, ada.call("/rest/profile/load_block_list").getJSONArray("data").length());
    }

    @Test
    public void theOldServicesAndReceiversDoTheirWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification service is created and started with no flags and start id 1 before
        // anything is notified.
        Robolectric.buildService(NotificationService.class, new Intent(app, NotificationService.class)).create().startCommand(0, 1);
        PhoneNotifier.getInstance().showNotification(GlobalParams.TYPE_MESSAGE, "Bob Builder", bob.id, "Hello Ada");
        // The message notification is expected under tag "erisTag" with id 1.
        waitFor("the message notification", () -> shadowOf(notifications).getNotification("erisTag", 1) != null);
        new NotifyReceiver().onReceive(app, new Intent(NotifyReceiver.ACTION).putExtra("task", "cancelAll"));
        // Checked right after onReceive, with no wait, so the cancelAll task must clear the
        // notifications synchronously.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // The service starts with the logged-in user as its extra, and removing the task is then
        // expected to end the session on the server.
        Intent start = new Intent(app, AppService.class).putExtra(GlobalParams.PERSON, UserData.getInstance().getUser());
        AppService service = Robolectric.buildService(AppService.class, start).create().startCommand(0, 1).get();
        service.onTaskRemoved(start);
        waitFor("the session ended on the server", () -> {
            try {
                // The outcome is read through the first user's own server session, polled until
                // the counter reports that value.
                return ada.call("/rest/counter/allcounts").optInt("msgId") == 1009;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * The old session the jobs rest on: a reply that says the session timed out signs the old code
     * in again with the stored login (and closes the screen on top), and the page then loads.
     */
    @Test
    public void aTimedOutOldSessionSignsInAgainWithTheStoredLogin() throws Exception {
        // The token is kept so the later check can see that a new sign-in replaced it.
        String token = UserData.getInstance().getUser().getToken();
        // The server is told to time out this user's session before the old code makes its next
        // request.
        ada.call("/rest/auth/dotimeout");
        select(R.id.nav_meetings);
        // Both must happen: a new token in UserData and the old screen closing itself.
        waitFor("the new old session", () -> !token.equals(UserData.getInstance().getUser().getToken()) && oldMain.isFinishing());
        bob.call("/rest/meeting/create", "toProfileId", String.valueOf(UserData.getInstance().getUser().getId()), "location", "Berlin", "note", "Coffee?");
        // The finished old screen can no longer navigate, so a fresh one is built; the meeting
        // made just before is the grid's one row.
        oldMain = Robolectric.buildActivity(MainBaseActivity.class).setup().get();
        select(R.id.nav_meetings);
        waitFor("the meetings", () -> count(grid(R.id.meeting_grid_view)) == 1);
    }
}
