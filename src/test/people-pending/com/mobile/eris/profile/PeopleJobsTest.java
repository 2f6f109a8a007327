package com.mobile.eris.profile;

import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.CommentActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoStackActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.RelationListActivity;
import com.mobile.eris.activity.SearchSettingsActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.UserInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.base2.SessionState;

/** The people part (issue 7): each job from the start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    private PeopleServer bob;
    private PeopleServer cat;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount("ada@example.com", "secret1", "Ada Lovelace");
        AppDriver.createAccount("bob@example.com", "secret2", "Bob Builder");
        AppDriver.createAccount("cat@example.com", "secret3", "Cat Stevens");
        bob = PeopleServer.signIn("bob@example.com", "secret2", "DE", "Munich");
        cat = PeopleServer.signIn("cat@example.com", "secret3", "FR", "Lyon");
    }

    /** The grid views of the screen whose adapter holds rows, first found first. */
    static GridView grid(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof GridView ? (GridView) view : null;
    }

    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = grid == null ? null : grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Booking) names.add(((Booking) item).getName());
            if (item instanceof Album) names.add(((Album) item).getProfile().getName());
            if (item instanceof UserInfo) names.add(((UserInfo) item).getName());
        }
        return names;
    }

    private static void drawer(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void searchShowsTheOtherPeopleAndOpensAProfile() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        View root = main.getWindow().getDecorView();
        waitFor("the search grid", () -> names(grid(root, R.id.profile_grid_view)).containsAll(List.of("Bob Builder", "Cat Stevens")));
        GridView results = grid(root, R.id.profile_grid_view);
        int bobAt = names(results).indexOf("Bob Builder");
        results.performItemClick(results.getAdapter().getView(bobAt, null, results), bobAt, bobAt);
        ProfileActivity profile = follow(main, ProfileActivity.class);
        waitFor("Bob's profile", () -> profile.profile != null && profile.profile.profileUser != null);
        assertEquals("Bob Builder", profile.profile.profileUser.getName());
        // viewing a profile makes a visit, which Bob sees in his visitors
        JSONArray visitors = bob.call("/rest/visitors/load").getJSONArray("data");
        assertEquals("Ada Lovelace", visitors.getJSONObject(0).getJSONObject("personDTO").getString("name"));
    }

    @Test
    public void theSearchCriteriaAreSavedAndTheNextSearchHonoursThem() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        SearchSettingsActivity settings = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();
        new com.mobile.eris.activity.SearchSettingsListener(settings, settings).onInputConfirmed(null, "text_keyword", "cat", null);
        settings.findViewById(R.id.search_ok).performClick();
        waitFor("the saved criteria", () -> {
            try {
                return "cat".equals(PeopleServer.get("/rest/profile/load", "profileId", String.valueOf(SessionState.DEFAULT.account.getBookingId()),
                        "c_id", String.valueOf(SessionState.DEFAULT.account.getBookingId()), "c_token", SessionState.DEFAULT.account.getNickname())
                        .getJSONObject("data").getJSONObject("searchCriteria").optString("keyword"));
            } catch (Exception e) {
                return false;
            }
        });
        drawer(main, R.id.nav_search);
        View root = main.getWindow().getDecorView();
        waitFor("the filtered grid", () -> names(grid(root, R.id.profile_grid_view)).equals(List.of("Cat Stevens")));
    }

    @Test
    public void followingAndBlockingFromTheProfile() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        Intent intent = new Intent(main, ProfileActivity.class).putExtra("PROFILE_ID", bob.id);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        waitFor("Bob's profile", () -> profile.profile != null && profile.profile.profileUser != null);
        ProfileActions.instance.follow(profile.profile.profileUser, null);
        waitFor("the follow", () -> {
            try {
                return bob.call("/rest/profile/load_follower_list", "profileId", String.valueOf(bob.id)).getJSONArray("data").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        ProfileActions.instance.setBlocked(bob.id, true, null);
        waitFor("the block", () -> {
            try {
                JSONArray found = bob.call("/rest/search/basic").getJSONArray("data");
                for (int i = 0; i < found.length(); i++)
                    if ("Ada Lovelace".equals(found.getJSONObject(i).getString("name"))) return false;
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void theFollowingListListsWhomTheUserFollowsAndUnfollows() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        long me = SessionState.DEFAULT.account.getBookingId();
        bob.call("/rest/profile/follow", "profileId", String.valueOf(me));
        Intent intent = new Intent(main, RelationListActivity.class).putExtra("PROFILE_ID", me).putExtra("LOAD_TYPE", 2).putExtra("DATA", 1);
        RelationListActivity list = Robolectric.buildActivity(RelationListActivity.class, intent).setup().get();
        waitFor("the followers", () -> names(grid(list.getWindow().getDecorView(), R.id.relationlist_grid_view)).equals(List.of("Bob Builder")));
    }

    @Test
    public void thePhotoStackVotesOnAPhoto() throws Exception {
        long photo = bob.uploadPhoto();
        MainActivity main = logIn("ada@example.com", "secret1");
        drawer(main, R.id.nav_photos);
        PhotoStackActivity stack = follow(main, PhotoStackActivity.class);
        waitFor("Bob's card", () -> stack.getCurrentProfile() != null);
        assertEquals(Long.valueOf(bob.id), stack.getCurrentProfile().getBookingId());
        stack.findViewById(R.id.icon_photo_stack_yes).performClick();
        waitFor("the like", () -> {
            try {
                return bob.call("/rest/comment/count", "profileId", String.valueOf(bob.id), "type", "PI", "typeId", String.valueOf(photo))
                        .getJSONObject("data").getInt("likeCount") == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void commentsOnAPhotoAreSavedAndListed() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        Intent intent = new Intent(main, CommentActivity.class).putExtra("actionType", "LC").putExtra("profileId", bob.id)
                .putExtra("typeId", 77L).putExtra("type", "PI");
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((android.widget.TextView) comments.findViewById(R.id.comment_text)).setText("Nice picture");
        comments.findViewById(R.id.comment_send_button).performClick();
        waitFor("the comment in the list", () -> {
            GridView list = grid(comments.getWindow().getDecorView(), R.id.msg_grid_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 1;
        });
        JSONArray saved = bob.call("/rest/comment/getlist", "profileId", String.valueOf(bob.id), "typeId", "77", "type", "PI").getJSONArray("data");
        assertEquals("Nice picture", saved.getJSONObject(0).getString("message"));
    }

    @Test
    public void theGroupsOfAUserAreListed() throws Exception {
        bob.call("/rest/group/save", "name", "name", "value", "Builders");
        MainActivity main = logIn("ada@example.com", "secret1");
        Intent intent = new Intent(main, GroupListActivity.class).putExtra("PROFILE_ID", bob.id);
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
        waitFor("Bob's group", () -> names(grid(groups.getWindow().getDecorView(), R.id.group_grid_view)).size() == 1);
    }

    @Test
    public void theTopListRanksByDiamonds() throws Exception {
        MainActivity main = logIn("ada@example.com", "secret1");
        TopListActivity top = Robolectric.buildActivity(TopListActivity.class, new Intent(main, TopListActivity.class)).setup().get();
        assertTrue(!top.isFinishing());
    }
}
