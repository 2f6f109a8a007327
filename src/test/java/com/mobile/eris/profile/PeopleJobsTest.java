/*
 * Tests the people features (search, profiles, following, blocking, interest, photo votes and
 * comments, groups, visitors, search criteria, gifts, reports, own photos, top list) by driving
 * the app's activities. Meanwhile other accounts act on the server through PeopleServer. setUp
 * resets the app, clears the session's location and creates three accounts, keeping Bob's and
 * Cat's server sessions for acting and checking as them. Static helpers find grids and views and
 * read names from adapters; openBob, photoCell and openTopDiamonds build common routes from them.
 * Outcomes are polled with waitFor.
 */
package com.mobile.eris.profile;

import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.CommentActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.activity.PhotoStackActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.activity.SearchSettingsActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.OrderItem;
import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.model.UserInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.base2.SessionState;
import server.PeopleStore;

/** The people part: each job from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    /**
     * Server sessions for Bob and Cat. Tests use them to act as those users and to read what the
     * app's actions left on the server.
     */
    private PeopleServer bob;
    private PeopleServer cat;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        // the search filters of the session (process state that a new process starts without)
        SessionState.DEFAULT.location = null;
        AppDriver.createAccount("ada@example.com", "secret1", "Ada Lovelace");
        AppDriver.createAccount("bob@example.com", "secret2", "Bob Builder");
        AppDriver.createAccount("cat@example.com", "secret3", "Cat Stevens");
        // Each sign-in passes a country code and a city along with the credentials.
        bob = PeopleServer.signIn("bob@example.com", "secret2", "DE", "Munich");
        cat = PeopleServer.signIn("cat@example.com", "secret3", "FR", "Lyon");
    }

    /** The grid views of the screen whose adapter holds rows, first found first. */
    static GridView grid(View root, int id) {
        // Returns null when the id is missing or is not a GridView. names() then yields an empty
        // list, so polling a screen that is still loading does not throw.
        View view = root.findViewById(id);
        return view instanceof GridView ? (GridView) view : null;
    }

    static List<String> names(GridView grid) {
        // Builds names from four item types in adapter order and skips any other item. A null grid
        // or adapter gives an empty list.
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid == null ? null : grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Booking) names.add(((Booking) item).getName());
            if (item instanceof Album) names.add(((Album) item).getProfile().getName());
            if (item instanceof UserInfo) names.add(((UserInfo) item).getName());
            if (item instanceof OrderItem) names.add(((OrderItem) item).getBooking().getName());
        }
        return names;
    }

    /** The texts of the visible text views under a view, in order. */
    static String texts(View view) {
        // Walks the tree depth first and appends every TextView's text followed by a newline,
        // including buttons and edit fields, since they are TextViews.
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** The first view of the class under a view (depth first). */
    static <T extends View> T first(View view, Class<T> type) {
        // The view itself is checked before its children; null comes back when nothing under it
        // matches.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static EditText firstInput(View view) {
        // Used for dialogs whose input has no id the test uses, such as the keyword and report
        // forms.
        return first(view, EditText.class);
    }

    /** Bob's profile, opened from the search grid as a user opens it. */
    public static ProfileActivity openBob(MainActivity main) throws Exception {
        View root = main.getWindow().getDecorView();
        // The search results load asynchronously, so the grid is polled until Bob's name is
        // listed.
        waitFor("the search grid", () -> names(grid(root, R.id.profile_grid_view)).contains("Bob Builder"));
        GridView results = grid(root, R.id.profile_grid_view);
        int bobAt = names(results).indexOf("Bob Builder");
        // performItemClick is given a freshly built row view, with Bob's index as both position
        // and id, so the grid's item listener runs as a tap would.
        results.performItemClick(results.getAdapter().getView(bobAt, null, results), bobAt, bobAt);
        ProfileActivity profile = follow(main, ProfileActivity.class);
        // Waiting for the chat button's listener shows the profile has loaded far enough for its
        // buttons and menu to work.
        waitFor("Bob's profile", () -> profile.profile != null && profile.findViewById(R.id.buttonGotoChat).hasOnClickListeners());
        return profile;
    }

    /** Coins for an account, as it gets them: diamonds from live gifts (two a coin), converted. */
    private static void coinsFor(String email, String password, int coins) throws Exception {
        // Gives diamonds at two per coin and converts them through a separate server session. For
        // 50 coins that is 100 diamonds, converted with amount 50.
        PeopleStore.receiveDiamonds(email, coins * 2);
        PeopleServer.signIn(email, password, "GB", "London").call("/rest/finance/converttocoins", "amount", String.valueOf(coins));
    }

    private static void drawer(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void searchShowsTheOtherPeopleAndOpensAProfile() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        // Both other accounts must be listed before a profile is opened from the grid.
        waitFor("the search grid", () -> names(grid(main.getWindow().getDecorView(), R.id.profile_grid_view)).containsAll(List.of("Bob Builder", "Cat Stevens")));
        ProfileActivity profile = openBob(main);
        assertEquals("Bob Builder", profile.profile.profileUser.getName());
        // viewing a profile makes a visit, which Bob sees in his visitors
        JSONArray visitors = bob.call("/rest/visitors/load").getJSONArray("data");
        assertEquals("Ada Lovelace", visitors.getJSONObject(0).getJSONObject("personDTO").getString("name"));
    }

    @Test
    public void followingAndBlockingFromTheProfile() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        ProfileActivity profile = openBob(main);
        // The follow is sent from the menu and confirmed by polling Bob's follower list on the
        // server. Any exception while polling counts as not yet.
        shadowOf(profile).clickMenuItem(R.id.action_follow);
        waitFor("the follow", () -> {
            try {
                return bob.call("/rest/profile/load_follower_list", "profileId", String.valueOf(bob.id)).getJSONArray("data").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        // Before the block, Bob's plain search still finds Ada.
        assertTrue(finds(bob, "Ada Lovelace"));
        shadowOf(profile).clickMenuItem(R.id.action_block);
        // After Ada blocks Bob, his search must stop listing her.
        waitFor("the block", () -> !finds(bob, "Ada Lovelace"));
    }

    /** Interest in Bob, shown from the chat's profile menu: Ada is in Bob's interest list. */
    @Test
    public void interestIsShownFromTheChatsProfileMenu() throws Exception {
        ProfileActivity profile = openBob(logIn("ada@example.com", "secret1"));
        profile.findViewById(R.id.buttonGotoChat).performClick();
        ChatActivity chat = follow(profile, ChatActivity.class);
        // The chat's popup menu exists only once the chat screen is set up, so it is polled before
        // its item is fired.
        waitFor("the chat menu", () -> chat.popupMenu != null);
        chat.popupMenu.getMenu().performIdentifierAction(R.id.action_show_interest, 0);
        waitFor("the interest at Bob's", () -> {
            try {
                // Bob's interest list must contain exactly one entry, and that entry's person must
                // be Ada.
                JSONArray interested = bob.call("/rest/profile/load_interest_list").getJSONArray("data");
                return interested.length() == 1 && "Ada Lovelace".equals(interested.getJSONObject(0).getJSONObject("personDTO").getString("name"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Whether the user's search (no criteria) finds the name. */
    private static boolean finds(PeopleServer who, String name) {
        try {
            // A search with no criteria. Any failure becomes an AssertionError, so unlike the
            // polling lambdas a server error fails the test instead of being retried.
            JSONArray found = who.call("/rest/search/basic").getJSONArray("data");
            for (int i = 0; i < found.length(); i++)
                if (name.equals(found.getJSONObject(i).getString("name"))) return true;
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The follower count on Bob's profile opens the list of who follows him. */
    @Test
    public void theFollowersListListsWhoFollowsTheUser() throws Exception {
        // Cat follows Bob before Ada logs in, so the list must be exactly Cat.
        cat.call("/rest/profile/follow", "profileId", String.valueOf(bob.id));
        ProfileActivity profile = openBob(logIn("ada@example.com", "secret1"));
        View followers = profile.findViewById(R.id.profile_follower_layout);
        // The follower count gets its click listener only after the profile data loads.
        waitFor("the follower count", followers::hasOnClickListeners);
        followers.performClick();
        RelationListActivity list = follow(profile, RelationListActivity.class);
        waitFor("the followers", () -> names(grid(list.getWindow().getDecorView(), R.id.relationlist_grid_view)).equals(List.of("Cat Stevens")));
    }

    /** The first card, dragged down and a little to the right, is liked; the next with the yes button. */
    @Test
    public void thePhotoStackVotesOnAPhoto() throws Exception {
        // Both Bob and Cat have a photo to vote on. The stack's order is not fixed, so catFirst
        // records whose card came first.
        long photo = bob.uploadPhoto();
        long catsPhoto = cat.uploadPhoto();
        MainActivity main = logIn("ada@example.com", "secret1");
        drawer(main, R.id.nav_photos);
        PhotoStackActivity stack = follow(main, PhotoStackActivity.class);
        waitFor("the first card", () -> stack.getCurrentProfile() != null);
        boolean catFirst = Long.valueOf(cat.id).equals(stack.getCurrentProfile().getBookingId());
        View card = stack.getTopCard();
        // slop is half the screen width. The drag moves slop/8 to the right and slop/2 down: for a
        // width of 480, slop is 240 and the card goes from (100, 100) to (130, 220).
        int slop = app.util.AppUtils.getScreenSize(stack).x / 2;
        // Down, move and up at times 0, 20 and 40 make one drag gesture on the top card.
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_MOVE, 100 + slop / 8, 100 + slop / 2, 0));
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 40, android.view.MotionEvent.ACTION_UP, 100 + slop / 8, 100 + slop / 2, 0));
        // The dragged card's owner gets one like on their photo.
        waitFor("the dragged card's like", () -> catFirst ? likes(cat, catsPhoto) == 1 : likes(bob, photo) == 1);
        // The next card belongs to the other user.
        waitFor("the next card", () -> Long.valueOf(catFirst ? bob.id : cat.id).equals(stack.getCurrentProfile().getBookingId()));
        // The yes button likes that second card, so both photos end with one like.
        stack.findViewById(R.id.icon_photo_stack_yes).performClick();
        waitFor("both likes", () -> likes(bob, photo) == 1 && likes(cat, catsPhoto) == 1);
    }

    private static int likes(PeopleServer owner, long photo) {
        // Reads the like count for the photo from the owner's session. On any failure it returns
        // -1, which never matches 1, so a poll keeps waiting.
        try {
            return owner.call("/rest/comment/count", "profileId", String.valueOf(owner.id), "type", "PI", "typeId", String.valueOf(photo))
                    .getJSONObject("data").getInt("likeCount");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Bob's profile photo, full screen: its comment icon opens the photo's comments. */
    @Test
    public void commentsOnAPhotoAreSavedAndListed() throws Exception {
        long photo = bob.uploadPhoto();
        MainActivity main = logIn("ada@example.com", "secret1");
        // The profile's photo pager shows Bob's uploaded photo once the profile has loaded.
        ViewGroup pager = openBob(main).profile.photoPager;
        waitFor("Bob's photo", () -> pager.getChildCount() > 0);
        // Tapping the first page opens the photo full screen.
        pager.getChildAt(0).performClick();
        PhotoActivity full = follow(main, PhotoActivity.class);
        // The comment icon is wired only after the photo screen loads its data.
        waitFor("the comment bar", () -> full.findViewById(R.id.icon_comment).hasOnClickListeners());
        full.findViewById(R.id.icon_comment).performClick();
        CommentActivity comments = follow(full, CommentActivity.class);
        ((android.widget.TextView) comments.findViewById(R.id.comment_text)).setText("Nice picture");
        comments.findViewById(R.id.comment_send_button).performClick();
        // The comment list must show exactly one entry, the one just sent.
        waitFor("the comment in the list", () -> {
            GridView list = grid(comments.getWindow().getDecorView(), R.id.msg_grid_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        // The server's comment list for the photo holds the text Ada typed.
        JSONArray saved = bob.call("/rest/comment/getlist", "profileId", String.valueOf(bob.id), "typeId", String.valueOf(photo), "type", "PI").getJSONArray("data");
        assertEquals("Nice picture", saved.getJSONObject(0).getString("message"));
    }

    /** The groups Bob is a member of, from his profile's menu. */
    @Test
    public void theGroupsOfAUserAreListed() throws Exception {
        // Cat creates a group named Singers; its id is read from the save reply's data.
        String group = String.valueOf(cat.call("/rest/group/save", "name", "name", "value", "Singers").getJSONObject("data").getLong("id"));
        // Bob asks to join and Cat approves, which makes Bob a member.
        bob.call("/rest/group/processmember", "groupId", group, "profileId", String.valueOf(bob.id), "action", "request");
        cat.call("/rest/group/processmember", "groupId", group, "profileId", String.valueOf(bob.id), "action", "approve");
        ProfileActivity profile = openBob(logIn("ada@example.com", "secret1"));
        shadowOf(profile).clickMenuItem(R.id.action_broadcast_groups);
        GroupListActivity groups = follow(profile, GroupListActivity.class);
        // Exactly one group is listed for Bob.
        waitFor("Bob's group", () -> names(grid(groups.getWindow().getDecorView(), R.id.group_grid_view)).size() == 1);
    }

    /** A group searched by its whole name, which holds an '&', from the group list's menu. */
    @Test
    public void aGroupIsFoundByANameWithAnAmpersand() throws Exception {
        // Both names start with "Salt". A result of only "Salt & Pepper" shows that the whole
        // name, '&' included, reached the search.
        cat.call("/rest/group/save", "name", "name", "value", "Salt & Pepper");
        cat.call("/rest/group/save", "name", "name", "value", "Salt Lake");
        MainActivity main = logIn("ada@example.com", "secret1");
        drawer(main, R.id.nav_group_messages);
        GroupListActivity groups = follow(main, GroupListActivity.class);
        shadowOf(groups).clickMenuItem(R.id.broadcast_group_search_details);
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.broadcast_group_name_for_search)).setText("Salt & Pepper");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the group found", () -> names(grid(groups.getWindow().getDecorView(), R.id.group_grid_view)).equals(List.of("Salt & Pepper")));
    }

    /** The owner approves a join request from her group's request count. */
    @Test
    public void theOwnerApprovesAJoinRequestFromHerGroupsRequests() throws Exception {
        // Bob's request is left pending, so it appears under Cat's request count.
        String group = String.valueOf(cat.call("/rest/group/save", "name", "name", "value", "Singers").getJSONObject("data").getLong("id"));
        bob.call("/rest/group/processmember", "groupId", group, "profileId", String.valueOf(bob.id), "action", "request");
        MainActivity main = logIn("cat@example.com", "secret3");
        drawer(main, R.id.nav_group_messages);
        GroupListActivity groups = follow(main, GroupListActivity.class);
        // Cat's group list must hold only her group before its row is used.
        waitFor("her group", () -> names(grid(groups.getWindow().getDecorView(), R.id.group_grid_view)).equals(List.of("Singers")));
        GridView list = grid(groups.getWindow().getDecorView(), R.id.group_grid_view);
        // The request count area is found in a freshly built row for position 0 and clicked there,
        // which opens the requests screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.group_row_requestcount_layout).performClick();
        GroupMembersActivity requests = follow(groups, GroupMembersActivity.class);
        waitFor("Bob's request", () -> {
            GridView rows = grid(requests.getWindow().getDecorView(), R.id.groupmembers_grid_view);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
        });
        GridView rows = grid(requests.getWindow().getDecorView(), R.id.groupmembers_grid_view);
        // Accepting in the first request row makes Bob a member; the member list requested with
        // loadType "M" then has one entry.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.broadcast_group_member_accept).performClick();
        waitFor("Bob among the members", () -> {
            try {
                return bob.call("/rest/group/loadmembers", "groupId", group, "loadType", "M").getJSONArray("data").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theVisitorsOfMyProfileAreListedAndOneIsRemoved() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        // the host resumes the main screen once the login screen has finished (it is on top again)
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // Bob loads Ada's profile on the server, which records him as her visitor.
        long me = SessionState.DEFAULT.account.getBookingId();
        bob.call("/rest/profile/load", "profileId", String.valueOf(me));
        drawer(main, R.id.nav_visitors);
        View root = main.getWindow().getDecorView();
        waitFor("Bob among the visitors", () -> names(grid(root, R.id.people_grid_view)).equals(List.of("Bob Builder")));
        // a long press selects the row; the selection toolbar's delete icon removes it after a yes
        GridView visitors = grid(root, R.id.people_grid_view);
        // The long click is sent straight to the grid's listener with position 0 and id 0 to
        // select the first row.
        visitors.getOnItemLongClickListener().onItemLongClick(visitors, visitors.getAdapter().getView(0, null, visitors), 0, 0);
        main.findViewById(R.id.action_toolbar_remove_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the visitor removed", () -> names(grid(root, R.id.people_grid_view)).isEmpty());
        // A new server session for Ada confirms the removal was stored, not only dropped from the
        // list.
        assertEquals(0, PeopleServer.signIn("ada@example.com", "secret1", "GB", "London").call("/rest/visitors/load").getJSONArray("data").length());
    }

    @Test
    public void theNextSearchHonoursTheEditedCriteria() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        View root = main.getWindow().getDecorView();
        waitFor("the search grid", () -> names(grid(root, R.id.profile_grid_view)).containsAll(List.of("Bob Builder", "Cat Stevens")));
        // The toolbar's right icon opens the search settings.
        main.findViewById(R.id.main_toolbar_right_icon).performClick();
        SearchSettingsActivity settings = follow(main, SearchSettingsActivity.class);
        settings.findViewById(R.id.search_keyword).performClick();
        AlertDialog keyword = (AlertDialog) ShadowDialog.getLatestDialog();
        // The keyword dialog's first input gets "Cat".
        firstInput(keyword.getWindow().getDecorView()).setText("Cat");
        keyword.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's click handling finish before the search is
        // confirmed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        settings.findViewById(R.id.search_ok).performClick();
        // Only Cat matches the keyword, so the grid shrinks to her.
        waitFor("only Cat found", () -> names(grid(main.getWindow().getDecorView(), R.id.profile_grid_view)).equals(List.of("Cat Stevens")));
    }

    /** Resetting the criteria looks for the sex opposite to the user's: the next search shows only those. */
    @Test
    public void theResetCriteriaLookForTheOppositeSex() throws Exception {
        // Dora is created directly with sex "F", so the reset criteria have an account to find.
        PeopleServer.get("/rest/auth/createaccount", "email", "dora@example.com", "password", "secret4", "name", "Dora Explorer",
                "sex", "F", "birthdate", "1990-01-01", "lang", "en");
        MainActivity main = logIn("ada@example.com", "secret1");
        View root = main.getWindow().getDecorView();
        waitFor("the search grid", () -> names(grid(root, R.id.profile_grid_view)).containsAll(List.of("Bob Builder", "Dora Explorer")));
        main.findViewById(R.id.main_toolbar_right_icon).performClick();
        SearchSettingsActivity settings = follow(main, SearchSettingsActivity.class);
        shadowOf(settings).clickMenuItem(R.id.action_delete);
        // The reset is done once the session's config code becomes "F".
        waitFor("the reset", () -> "F".equals(SessionState.DEFAULT.account.getConfig().getCode()));
        settings.findViewById(R.id.search_ok).performClick();
        // Of the listed accounts, only Dora matches the reset criteria.
        waitFor("only Dora found", () -> names(grid(main.getWindow().getDecorView(), R.id.profile_grid_view)).equals(List.of("Dora Explorer")));
    }

    @Test
    public void aGiftIsSentFromTheProfileForCoins() throws Exception {
        // Ada gets 50 coins, and her balance after conversion is the baseline for the price check.
        coinsFor("ada@example.com", "secret1", 50);
        int coins = PeopleStore.coins("ada@example.com");
        MainActivity main = logIn("ada@example.com", "secret1");
        ProfileActivity profile = openBob(main);
        shadowOf(profile).clickMenuItem(R.id.action_send_gift);
        AlertDialog gifts = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first gift image in the dialog is chosen; Bob's list is expected to hold rose.png.
        first(gifts.getWindow().getDecorView(), pl.droidsonroids.gif.GifImageView.class).performClick();
        // a note with an ampersand reaches Bob whole
        first(gifts.getWindow().getDecorView(), EditText.class).setText("roses & tulips");
        gifts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new dialog replacing the gift picker is the price prompt.
        waitFor("the price", () -> ShadowDialog.getLatestDialog() != gifts);
        Dialog price = ShadowDialog.getLatestDialog();
        // Confirming the price sends the gift and spends the coins.
        price.findViewById(R.id.coin_required_action).performClick();
        waitFor("the gift at Bob's", () -> {
            try {
                JSONArray got = bob.call("/rest/gift/load").getJSONArray("data");
                return got.length() == 1 && "rose.png".equals(got.getJSONObject(0).getString("content"))
                        && "roses & tulips".equals(got.getJSONObject(0).getString("subject"));
            } catch (Exception e) {
                return false;
            }
        });
        // The gift costs 30 coins.
        assertEquals(coins - 30, PeopleStore.coins("ada@example.com"));
    }

    @Test
    public void theReceivedGiftsAreListedFromTheDrawerAndOneIsRemoved() throws Exception {
        // Bob needs coins to pay for the gift he sends Ada.
        coinsFor("bob@example.com", "secret2", 50);
        MainActivity main = logIn("ada@example.com", "secret1");
        // the host brings the main screen back to the front: the selection toolbar acts on the top screen
        app.facefilter.GoLive.backToMain(main);
        long me = SessionState.DEFAULT.account.getBookingId();
        // Bob sends Ada heart.png directly on the server; the reply's successful flag must be
        // true.
        assertTrue(bob.call("/rest/msg/sendgift", "profileId", String.valueOf(me), "imageName", "heart.png", "note", "hi").getBoolean("successful"));
        drawer(main, R.id.nav_gifts);
        View root = main.getWindow().getDecorView();
        waitFor("Bob's gift", () -> {
            GridView list = grid(root, R.id.gift_grid_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1
                    && "heart.png".equals(((ChatRecord) list.getAdapter().getItem(0)).getContent());
        });
        // a long press selects the gift; the selection toolbar's delete icon removes it after a yes
        GridView gifts = grid(root, R.id.gift_grid_view);
        // The long click goes straight to the grid's listener to select the first gift.
        gifts.getOnItemLongClickListener().onItemLongClick(gifts, gifts.getAdapter().getView(0, null, gifts), 0, 0);
        main.findViewById(R.id.action_toolbar_remove_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same grid's adapter empties once the removal goes through.
        waitFor("the gift removed", () -> gifts.getAdapter().getCount() == 0);
        // A fresh session for Ada confirms the server's gift list is empty too.
        assertEquals(0, PeopleServer.signIn("ada@example.com", "secret1", "GB", "London").call("/rest/gift/load").getJSONArray("data").length());
    }

    @Test
    public void aProfileIsReportedWithTheUsersWords() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        ProfileActivity profile = openBob(main);
        shadowOf(profile).clickMenuItem(R.id.action_report_abuse);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // The report dialog's first input holds the user's words.
        firstInput(form.getWindow().getDecorView()).setText("Fake photos");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // PeopleStore keeps each report the server received; exactly one is expected.
        waitFor("the report", () -> PeopleStore.reports().size() == 1);
        String report = PeopleStore.reports().get(0);
        // The report must name Bob's profile id, carry the typed words and have abuseType "S".
        assertTrue(report, report.contains("\"profileId\":" + bob.id) && report.contains("Fake photos") && report.contains("\"abuseType\":\"S\""));
    }

    /** My second photo, from the settings' photos tab, full screen: made the profile photo, then deleted. */
    @Test
    public void myPhotoFullScreenBecomesTheProfilePhotoAndIsDeleted() throws Exception {
        // Ada's first and second photos are uploaded before she logs in, in that order.
        PeopleServer ada = PeopleServer.signIn("ada@example.com", "secret1", "GB", "London");
        long first = ada.uploadPhoto();
        long second = ada.uploadPhoto();
        MainActivity main = logIn("ada@example.com", "secret1");
        drawer(main, R.id.nav_settings);
        main.findViewById(R.id.user_settings_myphotos).performClick();
        UpdateUserActivity settings = follow(main, UpdateUserActivity.class);
        // The second photo is opened so that making it the profile photo is a change.
        PhotoActivity photo = photoCell(settings, second);
        photo.optionsMenu.getMenu().performIdentifierAction(R.id.action_make_profile, 0);
        // The account's profile photo id becomes the second photo's, and the photo screen closes.
        waitFor("the new profile photo", () -> Long.valueOf(second).equals(SessionState.DEFAULT.account.getProfilePhotoId()) && photo.isFinishing());
        // The photo is opened again from its cell for the delete.
        PhotoActivity again = photoCell(settings, second);
        again.optionsMenu.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // After the delete, the photo screen closes and the account keeps one photo.
        waitFor("the photo gone", () -> again.isFinishing() && SessionState.DEFAULT.account.getPhotos().length == 1);
        // The photo left is the first upload.
        assertEquals(Long.valueOf(first), SessionState.DEFAULT.account.getPhotos()[0].getId());
    }

    /** The photos tab's cell of the photo, tapped: the photo full screen. */
    private static PhotoActivity photoCell(UpdateUserActivity settings, long id) throws Exception {
        GridView photos = settings.findViewById(R.id.gridViewUserPhotos);
        // An array holds the found position, because the lambda cannot assign a local variable.
        int[] at = {-1};
        waitFor("the photo's cell", () -> {
            // Position 0 is never checked, so a value above 0 means the photo was found; if
            // several cells match, the last one wins.
            for (int i = 1; i < photos.getAdapter().getCount(); i++)
                if (Long.valueOf(id).equals(((ProfilePhoto) photos.getAdapter().getItem(i)).getId())) at[0] = i;
            return at[0] > 0;
        });
        // The cell's user_photo view is tapped, which opens the photo full screen.
        photos.getAdapter().getView(at[0], null, photos).findViewById(R.id.user_photo).performClick();
        return follow(settings, PhotoActivity.class);
    }

    @Test
    public void theTopListRanksTheUsersByTheirDiamonds() throws Exception {
        // Diamonds of 500 for Bob, 200 for Cat and 100 for Ada rank Bob first, Cat second and Ada
        // third.
        PeopleStore.receiveDiamonds("cat@example.com", 200);
        PeopleStore.receiveDiamonds("bob@example.com", 500);
        PeopleStore.receiveDiamonds("ada@example.com", 100);
        TopListActivity top = openTopDiamonds();
        // the podium: first place in the centre, second on the left, third on the right
        View podium = top.topListController.winnerView;
        // Bob is expected in frame2, Cat in frame1 and Ada in frame3, and the podium must be
        // visible.
        waitFor("the podium", () -> podium.getVisibility() == View.VISIBLE && texts(podium.findViewById(R.id.broadcast_toplist_winner_frame2)).contains("Bob Builder")
                && texts(podium.findViewById(R.id.broadcast_toplist_winner_frame1)).contains("Cat Stevens")
                && texts(podium.findViewById(R.id.broadcast_toplist_winner_frame3)).contains("Ada Lovelace"));
    }

    /** Ada opens the diamond top list from Bob's profile menu. */
    private static TopListActivity openTopDiamonds() throws Exception {
        // The diamond top list is reached from Bob's profile menu after Ada logs in.
        ProfileActivity profile = openBob(logIn("ada@example.com", "secret1"));
        shadowOf(profile).clickMenuItem(R.id.action_broadcast_top_diamonds);
        return follow(profile, TopListActivity.class);
    }

    /** A row of the top list shows its place in the list, not its diamonds. */
    @Test
    public void theTopListRowShowsItsRank() throws Exception {
        // Bob and Cat are given diamonds, and the list is expected to show exactly their two rows.
        PeopleStore.receiveDiamonds("bob@example.com", 500);
        PeopleStore.receiveDiamonds("cat@example.com", 200);
        TopListActivity top = openTopDiamonds();
        ListAdapter rows = top.topListController.adapter;
        waitFor("the two rows", () -> rows.getCount() == 2);
        View cat = rows.getView(1, null, null);
        // Cat's row, at position 1 after Bob's 500, reads "2", her place in the list, not her 200
        // diamonds.
        assertEquals("2", ((TextView) cat.findViewById(R.id.toplist_person_order)).getText().toString());
    }
}
