package app.broadcast;

import static app.broadcast.LiveRoomJobsTest.dialogWith;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ShowMenuClickListener;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.base2.SessionState;
import server.MoneyServer;

/** A viewer's part of the live, from the app's start: Ada watches, Bob (and Carol) are the other phones. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewerJobsTest extends LiveTestBase {

    /**
     * Waits with frames following the clock (ShadowChoreographer paused): the clock moves on by a
     * frame at each look, so layouts, smooth scrolls and animations run as on a device.
     */
    static void onFrames(String what, BooleanSupplier condition) {
        ShadowChoreographer.setPaused(true);
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The menu's "my country" narrows the live list to hosts in her country, the groups tab to broadcasts started for a group. */
    @Test
    public void myCountryAndTheGroupsTabNarrowTheLiveList() throws Exception {
        // Ada and Bob are in Germany; Carol, elsewhere, goes live for a group
        LivePeer.get("/rest/auth/dologin", "userName", LiveJobsTest.ADA, "password", "secret1", "countryCode", "DE");
        LivePeer.get("/rest/auth/dologin", "userName", LiveJobsTest.BOB, "password", "secret2", "countryCode", "DE");
        bob.goLive();
        LivePeer carol = carol();
        carol.request("/rest/broadcast/add", "type", "broadcaster", "selectedGroupId", "7");
        MainActivity main = AppDriver.logIn(LiveJobsTest.ADA, "secret1");
        BroadcastListController all = LiveJobsTest.openLiveTab(main);
        waitFor("both broadcasts", () -> all.adapter.items.length == 2);
        View menu = main.findViewById(R.id.main_toolbar_right_icon);
        menu.performClick();
        ((ShowMenuClickListener) shadowOf(menu).getOnClickListener()).menu.getMenu().performIdentifierAction(R.id.broadcast_menu_mycountry, 0);
        waitFor("Bob's alone", () -> all.adapter.items.length == 1 && Long.valueOf(bob.id).equals(((Participant) all.adapter.items[0]).getProfileId()));
        ((TabLayout) main.findViewById(R.id.main_page_tabs)).getTabAt(3).view.performClick();
        BroadcastListFragment groups = (BroadcastListFragment) PagerController.instance.adapter.pages[3];
        waitFor("Carol's alone", () -> groups.adapter != null && groups.adapter.adapter.items != null && groups.adapter.adapter.items.length == 1
                && Long.valueOf(carol.id).equals(((Participant) groups.adapter.adapter.items[0]).getProfileId()));
        carol.close();
    }

    /** Carol, a third user, signed in on her phone. */
    static LivePeer carol() throws Exception {
        AppDriver.createAccount("carol@example.com", "secret3", "Carol Cook");
        return LivePeer.signIn("carol@example.com", "secret3");
    }

    /**
     * Ada long-presses Bob's chat message and picks the first reaction: the room gets it (448);
     * then her own message: Bob's reaction lands on her row, and hers names the id Bob got it under.
     */
    @Test
    public void aViewerReactsToAChatMessage() throws Exception {
        bob.goLive();
        MainActivity main = AppDriver.logIn(LiveJobsTest.ADA, "secret1");
        waitFor("the emoji", () -> MainActivity.session != null
                && ((app.storage.ImageLoader) MainActivity.session.controller).getString("STICKER_GROUP_ITEM_PREFIX_grp1") != null);
        LiveVideoBroadcastActivity live = LiveJobsTest.watch(main);
        bob.awaitCommand(401, "<fp>" + SessionState.DEFAULT.account.getUserId() + "</fp>");
        bob.command(bob.id, 403, "hello Ada");
        GridView chat = live.findViewById(R.id.broadcast_chat_grid_view);
        int bobs = showRow(chat, "hello Ada");
        react(chat, bobs);
        bob.awaitCommand(448, "<re_id>" + ((ChatMessage2) chat.getItemAtPosition(bobs)).getId() + "</re_id>");
        ((TextView) live.findViewById(R.id.broadcast_text_msg)).setText("hello Bob");
        live.findViewById(R.id.broadcast_send_msg).performClick();
        String id = app.util.AppUtils.extractTag(bob.awaitCommand(403, "hello Bob"), "<id>");
        bob.command(bob.id, 448, "<re_id>" + id + "</re_id><re_emj>/stickers/grp1/v1_x11.png</re_emj><re_type>0</re_type>");
        int adas = showRow(chat, "hello Bob");
        onFrames("Bob's reaction on Ada's row", () -> {
            ViewGroup reactions = chat.getChildAt(adas - chat.getFirstVisiblePosition()).findViewById(R.id.broadcast_chat_reaction_layout);
            return reactions.getChildCount() == 1 && reactions.getChildAt(0).getVisibility() == View.VISIBLE;
        });
        react(chat, adas);
        bob.awaitCommand(448, "<re_id>" + id + "</re_id>");
    }

    /** Chat lines that come within a second show in the order they were sent. */
    @Test
    public void chatLinesShowInTheOrderSent() throws Exception {
        LiveVideoBroadcastActivity live = this.live.watchBob();
        for (String text : new String[] {"one", "two", "three"}) bob.command(bob.id, 403, text);
        GridView chat = live.findViewById(R.id.broadcast_chat_grid_view);
        int three = showRow(chat, "three");
        assertTrue(showRow(chat, "one") < showRow(chat, "two") && showRow(chat, "two") < three);
    }

    /** Bob turns secure mode on (449): the chat says it is on, and Ada's record item tells her so instead of recording. */
    @Test
    public void theHostsSecureModeShowsAsOn() throws Exception {
        LiveVideoBroadcastActivity live = this.live.watchBob();
        bob.command(bob.id, 449, "<secured>true</secured>");
        showRow(live.findViewById(R.id.broadcast_chat_grid_view), "Secure mode on");
        live.findViewById(R.id.broadcast_bottommenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_bottom_menu_record).performClick();
        waitFor("the notice", () -> AppDriver.describe(live).contains("\"Information\""));
        assertFalse(AppDriver.describe(live).contains("Secure mode off"));
    }

    /** Waits for the chat's row of that text to show; its position. */
    static int showRow(GridView chat, String text) {
        int[] row = {-1};
        onFrames(text, () -> {
            for (int i = 0; i < chat.getCount() && row[0] < 0; i++) {
                if (text.equals(((ChatMessage2) chat.getItemAtPosition(i)).getText())) row[0] = i;
            }
            return row[0] >= 0 && chat.getLastVisiblePosition() >= row[0];
        });
        return row[0];
    }

    /** Long-presses the chat's row and picks the first reaction. */
    static void react(GridView chat, int position) {
        chat.getChildAt(position - chat.getFirstVisiblePosition()).performLongClick();
        onFrames("the reactions", () -> ShadowDialog.getLatestDialog().findViewById(R.id.reaction_emoji_top) != null
                && ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.reaction_emoji_top)).getChildCount() > 0);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.reaction_emoji_top)).getChildAt(0).performClick();
    }

    /** With 400 coins, Ada opens the gifts from the gift icon (it shows once the stream plays) and sends one: Bob gets it (404), the server takes its price. */
    @Test
    public void aViewerSendsAGift() throws Exception {
        MoneyServer.receiveCoins(LiveJobsTest.ADA, 400);
        LiveVideoBroadcastActivity live = this.live.watchBob();
        View icon = live.findViewById(R.id.broadcast_gift_icon);
        waitFor("the gift icon", () -> icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        // the gifts' first page: its first gift is chosen and sent
        View[] first = new View[1];
        onFrames("the gifts", () -> (first[0] = live.findViewById(R.id.broadcast_gift_image)) != null);
        // the first tab's gifts (SVGA) are on their own pager, the only one showing
        assertEquals(View.GONE, live.findViewById(R.id.broadcast_gift_view_pager_standard).getVisibility());
        ((View) first[0].getParent()).performClick();
        live.findViewById(R.id.broadcast_gift_send).performClick();
        String gift = bob.awaitCommand(404, "<fp>" + SessionState.DEFAULT.account.getUserId() + "</fp>");
        // the rocket (20 coins), in the form the host's screen plays
        assertTrue(gift, gift.contains("<msg>2|20@/stickers/grpa/rocket.png@"));
        waitFor("its price taken", () -> MoneyServer.coins(LiveJobsTest.ADA) == 380);
        // the panel's roulette tab opens the gift roulette, ready to spin
        live.findViewById(R.id.broadcast_gift_roulette).performClick();
        dialogWith(R.id.broadcast_roulette_startspin);
    }

    /** Ada asks to join on camera: the add-camera button offers the camera and the microphone; the camera goes to Bob (405). */
    @Test
    public void aViewerAsksToJoinOnCamera() throws Exception {
        LiveVideoBroadcastActivity live = this.live.watchBob();
        live.findViewById(R.id.broadcast_add_camera).performClick();
        TextView camera = dialogWith(R.id.broadcast_media_join_camera_text).findViewById(R.id.broadcast_media_join_camera_text);
        assertEquals("Camera", camera.getText().toString());
        ((View) camera.getParent()).performClick();
        bob.awaitCommand(405, "<fp>" + SessionState.DEFAULT.account.getUserId() + "</fp>");
    }

    /** Watching Bob's broadcast, Ada gets Carol's invitation into hers (456): it shows over the live. */
    @Test
    public void anInvitationShowsToAViewer() throws Exception {
        this.live.watchBob();
        LivePeer carol = carol();
        carol.goLive();
        carol.command(carol.id, 456, LiveRoomJobsTest.invitation(carol, SessionState.DEFAULT.account.getUserId()));
        TextView stream = dialogWith(R.id.broadcast_inv_action_join_now).findViewById(R.id.broadcast_inv_stream_name);
        carol.close();
        assertEquals("Carol Cook", stream.getText().toString());
    }
}
