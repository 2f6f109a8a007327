package app.broadcast;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MatchesActivity;
import com.mobile.eris.model.MatchEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base2.SessionState;
import app.broadcast.conference.ConferenceManager;
import app.facefilter.GoLive;
import app.util.DataCacheManager;

/** The live part's rooms (issue 10 jobs 8, 10, 12), from the app's start: Ada uses the app, Bob is the other phone. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobsTest {

    static final String ADA = "ada@example.com";
    static final String BOB = "bob@example.com";

    LivePeer bob;

    @Before
    public void setUp() throws Exception {
        GoLive.prepare(ADA, "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Babbage");
        bob = LivePeer.signIn(BOB, "secret2");
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    /** Bob's invitation into his broadcast (456), in the form the app's invitation panel sends it. */
    String invitation(long invitee) throws Exception {
        JSONObject host = new JSONObject().put("profileid", bob.id).put("name", "Bob Babbage").put("gender", "M");
        JSONObject stream = new JSONObject(host.toString()).put("id", bob.id).put("vcount", 0).put("lcount", 0).put("dcount", 0);
        return "<inv><inv_br>" + stream + "</inv_br><inv_pr>" + host + "</inv_pr><inv_nt>come and see</inv_nt><inv_ch>"
                + new JSONArray().put(new JSONObject().put("profileid", invitee)) + "</inv_ch></inv>";
    }

    /** The dialog on top once it holds the view. */
    static Dialog dialogWith(int id) {
        waitFor("a dialog with " + id, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Ada on her main screen, Bob live: Bob's invitation to her (456) shows; its dialog. */
    Dialog invited(MainActivity main, int button) throws Exception {
        bob.goLive();
        // the host resumes the main screen once the login screen has finished (it is on top again)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        bob.command(bob.id, 456, invitation(SessionState.DEFAULT.account.getUserId()));
        return dialogWith(button);
    }

    /** Job 8: Bob invites Ada into his broadcast; she joins from the invitation, and Bob sees who brought her. */
    @Test
    public void anInvitationTakesTheInviteeIntoTheBroadcast() throws Exception {
        MainActivity main = AppDriver.logIn(ADA, "secret1");
        invited(main, R.id.broadcast_inv_action_join_now).findViewById(R.id.broadcast_inv_action_join_now).performClick();
        LiveVideoBroadcastActivity live = AppDriver.follow(main, LiveVideoBroadcastActivity.class);
        String join = bob.awaitCommand(401, "<fp>" + SessionState.DEFAULT.account.getUserId() + "</fp>");
        assertTrue(join, join.contains("<inv_pr>") && join.contains("\"profileid\":" + bob.id));
        assertTrue(live.broadcastType == 2);
    }

    /** Answering an invitation: "reply later" goes back to the inviter as reply 1 (457) and closes the invitation. */
    @Test
    public void aLaterReplyGoesBackToTheInviter() throws Exception {
        Dialog invitation = invited(AppDriver.logIn(ADA, "secret1"), R.id.broadcast_inv_action_reply_later);
        invitation.findViewById(R.id.broadcast_inv_action_reply_later).performClick();
        String reply = bob.awaitCommand(457, "<inv_reply_id>1</inv_reply_id>");
        assertTrue(reply, reply.contains("<inv_pid>" + bob.id + "</inv_pid>"));
        assertTrue(!invitation.isShowing());
    }

    /** Job 8: the host's announcement banner (455) shows over the live of a viewer. */
    @Test
    public void theHostsAnnouncementShowsToAViewer() throws Exception {
        bob.goLive();
        LiveVideoBroadcastActivity live = LiveJobsTest.watch(AppDriver.logIn(ADA, "secret1"));
        bob.awaitCommand(401, "<fp>" + SessionState.DEFAULT.account.getUserId() + "</fp>");
        bob.command(bob.id, 455, "<an_action>enable</an_action><an_data>Quiz at nine|#FF0000|#FFFFFF</an_data>");
        waitFor("the banner", () -> {
            TextView banner = live.findViewById(R.id.announcement_text);
            return banner != null && "Quiz at nine".equals(banner.getText().toString());
        });
    }

    /** Ada live (the live tab's start button) with Bob watching. */
    LiveVideoBroadcastActivity liveWithBob() throws Exception {
        LiveVideoBroadcastActivity live = GoLive.asHost(ADA);
        String adaId = String.valueOf(SessionState.DEFAULT.account.getUserId());
        waitFor("the broadcast on the server", () -> watching(adaId) == 0);
        bob.command(Long.parseLong(adaId), 401, "");
        waitFor("Bob watching", () -> watching(adaId) == 1);
        return live;
    }

    /** The viewers of a running broadcast as the server counts them, or -1. */
    int watching(String host) {
        try {
            return bob.request("/rest/broadcast/beforeview", "broadcastId", host).getJSONObject("data").getInt("viewerCount");
        } catch (Exception e) {
            return -1;
        }
    }

    /** An item of the broadcast screen's menu (its menu icon). */
    static void menu(LiveVideoBroadcastActivity live, int item) {
        live.findViewById(R.id.broadcast_menu_icon).performClick();
        live.broadcastController.popupMenu.getMenu().performIdentifierAction(item, 0);
    }

    /** Job 10: the host opens a three-seat conference; the viewers are told its seats (445). */
    @Test
    public void theHostOpensAConferenceForTheViewers() throws Exception {
        LiveVideoBroadcastActivity live = liveWithBob();
        menu(live, R.id.action_broadcast_startconference);
        Dialog seats = dialogWith(R.id.broadcast_conference_seat_3_wrapper);
        seats.findViewById(R.id.broadcast_conference_seat_3_wrapper).performClick();
        seats.findViewById(R.id.broadcast_conference_start).performClick();
        String frame = bob.awaitCommand(445, "<co_seats>3</co_seats>");
        assertTrue(frame, frame.contains("<co_enabled>true</co_enabled>"));
        ConferenceManager conference = live.broadcastController.getConferenceManager();
        assertTrue(conference.conferenceEnabled && conference.conferenceView.getParent() != null);
    }

    /** Job 12: the host starts a battle; with no guest yet the viewers are told it waits for one (450). */
    @Test
    public void theHostStartsABattle() throws Exception {
        LiveVideoBroadcastActivity live = liveWithBob();
        menu(live, R.id.action_broadcast_startbattle);
        bob.awaitCommand(450, "<vs_status>1</vs_status>");
        assertTrue(!live.broadcastController.getGiftTally().isIdle());
    }

    /** Job 12: in Bob's next-match broadcast Bob picks Ada; she finds him in her matches (the drawer's My matches). */
    @Test
    public void aNextMatchPickIsListedInMyMatches() throws Exception {
        bob.goLive();
        MainActivity main = AppDriver.logIn(ADA, "secret1");
        LiveVideoBroadcastActivity live = LiveJobsTest.watch(main);
        long adaId = SessionState.DEFAULT.account.getUserId();
        bob.awaitCommand(401, "<fp>" + adaId + "</fp>");
        bob.command(bob.id, 442, "<nm_action>enabledisable</nm_action><nm_enabled>true</nm_enabled>");
        waitFor("next match on", () -> live.broadcastController.getConnection().isStreamingNow());
        bob.command(bob.id, 442, "<nm_action>choice</nm_action><nm_profileid>" + adaId + "</nm_profileid><nm_matched>true</nm_matched><nm_tags>music</nm_tags>");
        waitFor("the match kept", () -> DataCacheManager.getInstance().getMatches() != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_matches, 0);
        MatchesActivity matches = AppDriver.follow(main, MatchesActivity.class);
        GridView grid = matches.findViewById(R.id.matches_grid_view);
        waitFor("Bob in my matches", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertTrue(Long.valueOf(bob.id).equals(((MatchEntry) grid.getAdapter().getItem(0)).getBookingId()));
    }
}
