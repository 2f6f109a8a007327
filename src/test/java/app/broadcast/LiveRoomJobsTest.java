package app.broadcast;

import static app.broadcast.LiveControlJobsTest.menu;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MatchesActivity;
import com.mobile.eris.model.MatchEntry;
import com.mobile.eris.model.Participant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.base2.SessionState;
import app.broadcast.conference.ConferenceManager;
import app.ui.TabsController;
import app.util.DataCacheManager;
import app.util.VersusSession;

/** The live part's rooms, from the app's start: Ada uses the app, Bob is the other phone. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobsTest extends LiveTestBase {

    static final String ADA = "ada@example.com";
    static final String BOB = "bob@example.com";

    /** A host's invitation into its broadcast (456), in the form the app's invitation panel sends it. */
    static String invitation(LivePeer inviter, long invitee) throws Exception {
        JSONObject host = new JSONObject().put("profileid", inviter.id).put("name", inviter.name).put("gender", "M");
        String key = inviter.request("/rest/broadcast/beforeview", "broadcastId", String.valueOf(inviter.id)).getJSONObject("data").getString("streamId");
        JSONObject stream = new JSONObject(host.toString()).put("id", inviter.id).put("vcount", 0).put("lcount", 0).put("dcount", 0).put("streamkey", key);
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
        bob.command(bob.id, 456, invitation(bob, SessionState.DEFAULT.account.getUserId()));
        return dialogWith(button);
    }

    /** Bob invites Ada into his broadcast; she joins from the invitation, and Bob sees who brought her. */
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

    /** An invitation that comes while the app is in the background is kept: the live tab's invitation icon counts it and shows it. */
    @Test
    public void anInvitationFromTheBackgroundWaitsOnTheLiveTab() throws Exception {
        MainActivity main = AppDriver.logIn(ADA, "secret1");
        bob.goLive();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        bob.command(bob.id, 456, invitation(bob, SessionState.DEFAULT.account.getUserId()));
        waitFor("the kept invitation", () -> EffectsHelper.Companion.getRecentCount() == 1);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        LiveJobsTest.openLiveTab(main);
        assertEquals("1", ((TextView) main.findViewById(R.id.main_toolbar_msg_icon_text)).getText().toString());
        main.findViewById(R.id.main_toolbar_icon).performClick();
        dialogWith(R.id.broadcast_inv_action_join_now);
    }

    /** Live, Ada invites Bob, whom she wrote to, from the bottom menu's invite; Bob gets the invitation (160). */
    @Test
    public void theHostInvitesAContact() throws Exception {
        MainActivity main = AppDriver.logIn(ADA, "secret1");
        long adaId = SessionState.DEFAULT.account.getUserId();
        bob.request("/rest/msg/sendmsg", "profileId", String.valueOf(adaId), "content", "hi Ada", "msgType", "C", "subType", "N",
                "msgId", "7001", "subject", "");
        // her messages: Bob's conversation, where she answers him
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_messages, 0);
        waitFor("the inbox", () -> TabsController.instance.currentFragment != null && TabsController.instance.currentFragment.gridAdapter != null
                && TabsController.instance.currentFragment.gridAdapter.adapter != null && TabsController.instance.currentFragment.gridAdapter.adapter.getCount() > 0);
        GridView inbox = TabsController.instance.currentFragment.gridView;
        inbox.performItemClick(inbox.getAdapter().getView(0, null, inbox), 0, 0);
        ChatActivity chat = AppDriver.follow(main, ChatActivity.class);
        waitFor("the conversation", () -> chat.presenter != null && chat.presenter.adapter != null && chat.presenter.adapter.getCount() > 0);
        chat.chatController.messageEditText.setText("hello Bob");
        chat.chatController.sendButton.performClick();
        waitFor("her answer on the server", () -> {
            try {
                return bob.request("/rest/msg/loadhistory", "toProfileId", String.valueOf(adaId), "page", "0", "recordCount", "50").toString().contains("hello Bob");
            } catch (Exception e) {
                return false;
            }
        });
        chat.finish();
        LiveVideoBroadcastActivity live = this.live.goLive(main);
        live.findViewById(R.id.broadcast_bottommenu).performClick();
        dialogWith(R.id.broadcast_bottom_menu_broadcaster_invite).findViewById(R.id.broadcast_bottom_menu_broadcaster_invite).performClick();
        Dialog picker = dialogWith(R.id.contact_list_grid);
        GridView contacts = picker.findViewById(R.id.contact_list_grid);
        waitFor("Bob in the picker", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
        picker.findViewById(R.id.contact_list_done).performClick();
        Dialog invitation = dialogWith(R.id.broadcast_inv_action_send_invitations);
        ((TextView) invitation.findViewById(R.id.broadcast_inv_edit_note)).setText("come and see");
        invitation.findViewById(R.id.broadcast_inv_action_send_invitations).performClick();
        String frame = bob.awaitCommand(160, "<inv_nt>come and see</inv_nt>");
        assertTrue(frame, frame.contains("\"profileid\":" + adaId));
    }

    /** The inviter, live, sees an invitee's answer (457): a stock answer by its number, here 2, a refusal. */
    @Test
    public void theInviterSeesTheAnswer() throws Exception {
        LiveVideoBroadcastActivity live = liveWithBob();
        long adaId = SessionState.DEFAULT.account.getUserId();
        bob.command(adaId, 457, "<inv_reply_id>2</inv_reply_id><inv_pid>" + adaId + "</inv_pid>");
        TextView answer = dialogWith(R.id.broadcast_inv_reply_msg).findViewById(R.id.broadcast_inv_reply_msg);
        assertEquals(live.getString(R.string.inv_invited_action_reject), answer.getText().toString());
    }

    /** The host's announcement banner (455) shows over the live of a viewer. */
    @Test
    public void theHostsAnnouncementShowsToAViewer() throws Exception {
        LiveVideoBroadcastActivity live = this.live.watchBob();
        bob.command(bob.id, 455, "<an_action>enable</an_action><an_data>Quiz at nine\t#FF0000\t#FFFFFF</an_data>");
        waitFor("the banner", () -> {
            TextView banner = live.findViewById(R.id.announcement_text);
            return banner != null && "Quiz at nine".equals(banner.getText().toString());
        });
    }

    /** A viewer who joins while the host's announcement is on gets it with her own join (401): the banner shows. */
    @Test
    public void anAnnouncementOnBeforeAViewerJoinsShowsToHer() throws Exception {
        bob.goLive();
        bob.command(bob.id, 455, "<an_action>enable</an_action><an_data>Quiz at nine\t#FF0000\t#FFFFFF</an_data>");
        LiveVideoBroadcastActivity live = LiveJobsTest.watch(AppDriver.logIn(ADA, "secret1"));
        waitFor("the banner", () -> live.findViewById(R.id.announcement_text) != null
                && "Quiz at nine".equals(((TextView) live.findViewById(R.id.announcement_text)).getText().toString()));
    }

    /** The host writes an announcement in the bottom menu's editor and turns it on: the viewers get it (455). */
    @Test
    public void theHostSetsAnAnnouncementFromTheEditor() throws Exception {
        LiveVideoBroadcastActivity live = liveWithBob();
        live.findViewById(R.id.broadcast_bottommenu).performClick();
        dialogWith(R.id.broadcast_bottom_menu_announcement).findViewById(R.id.broadcast_bottom_menu_announcement).performClick();
        // none saved yet: the first is written in the editor, saved, then turned on
        dialogWith(R.id.announcement_firstnew_btn).findViewById(R.id.announcement_firstnew_btn).performClick();
        ((TextView) dialogWith(R.id.announcement_edit_text).findViewById(R.id.announcement_edit_text)).setText("Quiz at nine");
        ShadowDialog.getLatestDialog().findViewById(R.id.announcement_save_text).performClick();
        Dialog list = dialogWith(R.id.announcement_activate_btn);
        assertEquals(1, ((Spinner) list.findViewById(R.id.announcement_list_spinner)).getCount());
        list.findViewById(R.id.announcement_activate_btn).performClick();
        bob.awaitCommand(455, "<an_action>enable</an_action><an_data>Quiz at nine\t#000000\t#FFFFFF</an_data>");
    }

    /** Ada live (the live tab's start button) with Bob watching. */
    LiveVideoBroadcastActivity liveWithBob() throws Exception {
        return live.liveWithBob(AppDriver.logIn(ADA, "secret1"));
    }

    /** The host opens a three-seat conference; the viewers are told its seats (445). */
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

    /** A viewer's screen follows the host's conference (445): its seats show on enable, and go on disable. */
    @Test
    public void aViewerFollowsTheHostsConference() throws Exception {
        LiveVideoBroadcastActivity live = this.live.watchBob();
        ConferenceManager conference = live.broadcastController.getConferenceManager();
        bob.command(bob.id, 445, "<co_action>enabledisable</co_action><co_enabled>true</co_enabled><co_seats>6</co_seats>");
        waitFor("the seats", () -> conference.conferenceEnabled && conference.seatCount == 6 && conference.conferenceView.getParent() != null);
        bob.command(bob.id, 445, "<co_action>enabledisable</co_action><co_enabled>false</co_enabled>");
        waitFor("the seats gone", () -> !conference.conferenceEnabled && conference.conferenceView == null);
    }

    /** A viewer who joins while the host's conference is on gets it with her own join (401): its seats and the host's mute. */
    @Test
    public void aConferenceOnBeforeAViewerJoinsShowsToHer() throws Exception {
        bob.goLive();
        bob.command(bob.id, 445, "<co_action>enabledisable</co_action><co_enabled>true</co_enabled><co_seats>6</co_seats>");
        bob.command(bob.id, 445, "<co_action>muteunmute</co_action><co_profileid>" + bob.id + "</co_profileid><co_muted>true</co_muted>");
        LiveVideoBroadcastActivity live = LiveJobsTest.watch(AppDriver.logIn(ADA, "secret1"));
        ConferenceManager conference = live.broadcastController.getConferenceManager();
        waitFor("the seats", () -> conference.conferenceEnabled && conference.seatCount == 6 && conference.conferenceView.getParent() != null
                && live.broadcastController.broadcast.isMuted());
    }

    /** A viewer follows the host's battle (450): waiting for a guest (1), running (2), the diamonds moved to the winner, over (0). */
    @Test
    public void aViewerFollowsTheHostsBattle() throws Exception {
        LiveVideoBroadcastActivity live = this.live.watchBob();
        VersusSession battle = live.broadcastController.getGiftTally();
        Participant stream = (Participant) battle.payload;
        bob.command(bob.id, 450, "<vs><vs_action>update</vs_action><vs_status>1</vs_status></vs>");
        waitFor("the battle waiting", () -> stream.getBattleStatus() == 1);
        bob.command(bob.id, 450, "<vs><vs_action>update</vs_action><vs_status>2</vs_status></vs>");
        waitFor("the battle running", () -> stream.getBattleStatus() == 2 && battle.view != null);
        bob.command(bob.id, 450, "<vs><vs_action>winnerdiamond</vs_action><vs_fromProfileId>9</vs_fromProfileId><vs_toProfileId>" + bob.id
                + "</vs_toProfileId><vs_amount>40</vs_amount></vs>");
        waitFor("Bob's diamonds", () -> ((MatchState) battle.view).selfDiamonds == 40);
        bob.command(bob.id, 450, "<vs><vs_action>update</vs_action><vs_status>0</vs_status></vs>");
        waitFor("the battle over", battle::isIdle);
    }

    /** The host starts a battle; with no guest yet the viewers are told it waits for one (450). */
    @Test
    public void theHostStartsABattle() throws Exception {
        LiveVideoBroadcastActivity live = liveWithBob();
        menu(live, R.id.action_broadcast_startbattle);
        bob.awaitCommand(450, "<vs_status>1</vs_status>");
        assertTrue(!live.broadcastController.getGiftTally().isIdle());
    }

    /** Next match: the host turns it on from the menu; the viewers are told (442) and the host's screen is in match mode. */
    @Test
    public void theHostTurnsNextMatchOn() throws Exception {
        LiveVideoBroadcastActivity live = liveWithBob();
        menu(live, R.id.action_broadcast_startnextmatch);
        bob.awaitCommand(442, "<nm_enabled>true</nm_enabled>");
        assertTrue(live.broadcastController.getConnection().isStreamingNow());
    }

    /** In Bob's next-match broadcast Bob picks Ada; she finds him in her matches (the drawer's My matches). */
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
