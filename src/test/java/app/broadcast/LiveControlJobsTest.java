package app.broadcast;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LiveVideoEndActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.ChatMessage2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.base2.SessionState;
import app.facefilter.GoLive;

/**
 * The live part's controls, each from the app's start: ending, pausing
 * and leaving a broadcast, its settings, its people lists and moderation. Ada uses the app, Bob is
 * the other phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveControlJobsTest extends LiveTestBase {

    /** A tap on an item of the broadcast screen's top menu. */
    static void menu(LiveVideoBroadcastActivity screen, int item) {
        screen.findViewById(R.id.broadcast_menu_icon).performClick();
        screen.broadcastController.popupMenu.getMenu().performIdentifierAction(item, 0);
    }

    static void confirm() {
        waitFor("the question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on through the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void endingMyBroadcastShowsItsSummary() throws Exception {
        MainActivity main = AppDriver.logIn(LiveJobsTest.ADA, "secret1");
        LiveVideoBroadcastActivity screen = live.liveWithBob(main);
        long adaId = SessionState.DEFAULT.account.getUserId();
        menu(screen, R.id.action_broadcast_close);
        confirm();
        LiveVideoEndActivity end = AppDriver.follow(main, LiveVideoEndActivity.class);
        assertEquals("1", ((TextView) end.findViewById(R.id.live_end_viewer_count)).getText().toString());
        assertEquals(1, ((LinearLayout) end.findViewById(R.id.live_end_viewers_layout_scroll)).getChildCount());
        bob.awaitCommand(402, "<fp>" + adaId + "</fp>");
        assertEquals(-1, live.viewers(adaId));
    }

    @Test
    public void theHostMakesTheBroadcastPrivate() throws Exception {
        LiveVideoBroadcastActivity screen = live.liveWithBob(AppDriver.logIn(LiveJobsTest.ADA, "secret1"));
        menu(screen, R.id.action_broadcast_makeprivate);
        confirm();
        bob.awaitCommand(441, "<msg>true</msg>");
        waitFor("a private broadcast in the list", () -> live.asked("/rest/broadcast/load", "page", "0").contains("\"privateStream\":true"));
        assertTrue(screen.broadcastController.popupMenu.getMenu().findItem(R.id.action_broadcast_makepublic).isVisible());
    }

    /** The viewers count opens the viewers list (419); a tap on Bob in it, his card. */
    static Dialog bobsCard(LiveVideoBroadcastActivity screen) {
        screen.findViewById(R.id.broadcast_viewers_layout).performClick();
        waitFor("the viewers list", () -> {
            GridView grid = screen.findViewById(R.id.broadcast_people_grid_view);
            return grid != null && grid.getChildCount() == 1;
        });
        GridView grid = screen.findViewById(R.id.broadcast_people_grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        waitFor("Bob's card", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_profile_kickout) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theHostFollowsAViewerFromTheViewersList() throws Exception {
        LiveVideoBroadcastActivity screen = live.liveWithBob(AppDriver.logIn(LiveJobsTest.ADA, "secret1"));
        long adaId = SessionState.DEFAULT.account.getUserId();
        bobsCard(screen).findViewById(R.id.broadcast_profile_addtofav).performClick();
        bob.awaitCommand(418, "<msg>" + bob.id + "|");
        waitFor("Ada following Bob on the server", () -> live.asked("/rest/profile/load_follower_list", "profileId", String.valueOf(bob.id)).contains("\"id\":" + adaId));
    }

    /** From Bob's card the host opens his profile (its picture) and a private chat with him. */
    @Test
    public void theHostOpensAViewersProfileAndPrivateChatFromTheCard() throws Exception {
        LiveVideoBroadcastActivity screen = live.liveWithBob(AppDriver.logIn(LiveJobsTest.ADA, "secret1"));
        Dialog card = bobsCard(screen);
        card.findViewById(R.id.broadcast_profile_image).performClick();
        assertEquals(bob.id, AppDriver.follow(screen, ProfileActivity.class).getIntent().getLongExtra("PROFILE_ID", 0));
        card.findViewById(R.id.broadcast_profile_sendmsg).performClick();
        ChatActivity chat = AppDriver.follow(screen, ChatActivity.class);
        waitFor("Bob's chat", () -> chat.profile != null && "Bob Babbage".equals(chat.profile.getName()));
        assertEquals(Long.valueOf(bob.id), chat.profileId);
    }

    /** Bob's gift plays on the host's screen; the diamond count opens the top gift senders (422): Bob, who sent three gifts, with his count. */
    @Test
    public void theHostSeesTheTopGiftSenders() throws Exception {
        LiveVideoBroadcastActivity screen = live.liveWithBob(AppDriver.logIn(LiveJobsTest.ADA, "secret1"));
        bob.command(SessionState.DEFAULT.account.getUserId(), 404, "2|5@/stickers/grpg/heart.png@false|<gcnt>3</gcnt><gtype>4</gtype>");
        View stage = screen.findViewById(R.id.broadcast_gif_animation_view);
        waitFor("the gift on the host's screen", () -> stage.findViewWithTag("giftSender") != null);
        // its card names the sender, beside the gift's picture
        View sender = stage.findViewWithTag("giftSender");
        assertNotNull(sender.findViewById(R.id.broadcast_gift_image));
        assertEquals("Bob Babbage", ((TextView) sender.findViewById(R.id.broadcast_profile_name)).getText().toString());
        screen.findViewById(R.id.broadcast_diamond_layout).performClick();
        GridView[] grid = new GridView[1];
        waitFor("the top senders", () -> (grid[0] = screen.findViewById(R.id.broadcast_people_grid_view)) != null && grid[0].getCount() == 1);
        assertEquals(Long.valueOf(3), ((ChatMessage2) grid[0].getAdapter().getItem(0)).getDiamondCount());
    }

    /** A viewer shares the stream outside the app (the bottom menu's share): the system's chooser gets the text with the link. */
    @Test
    public void aViewerSharesTheStreamOutsideTheApp() throws Exception {
        LiveVideoBroadcastActivity screen = live.watchBob();
        screen.findViewById(R.id.broadcast_bottommenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_bottom_menu_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Bob Babbage") && text.contains(ApplicationExt.getInstance().shareLink));
    }

    @Test
    public void theHostKicksAViewerOut() throws Exception {
        LiveVideoBroadcastActivity screen = live.liveWithBob(AppDriver.logIn(LiveJobsTest.ADA, "secret1"));
        bobsCard(screen).findViewById(R.id.broadcast_profile_kickout).performClick();
        bob.awaitCommand(417, "<msg>" + bob.id + "|Bob Babbage</msg>");
    }

    /** The kick in the form the host's card sends it (417 "<id>|<name>") puts the viewer it names out: her screen closes and she is off the viewers. */
    @Test
    public void aKickedViewerLeavesTheBroadcast() throws Exception {
        LiveVideoBroadcastActivity screen = live.watchBob();
        waitFor("Ada watching", () -> live.viewers(bob.id) == 1);
        bob.command(bob.id, 417, SessionState.DEFAULT.account.getUserId() + "|Ada Lovelace");
        waitFor("her screen to close", screen::isFinishing);
        waitFor("Ada off the viewers", () -> live.viewers(bob.id) == 0);
    }

    @Test
    public void theHostUnblocksAViewerFromTheBlockNotice() throws Exception {
        LiveVideoBroadcastActivity screen = live.liveWithBob(AppDriver.logIn(LiveJobsTest.ADA, "secret1"));
        long adaId = SessionState.DEFAULT.account.getUserId();
        bobsCard(screen).findViewById(R.id.broadcast_profile_block).performClick();
        waitFor("the block dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_block_frombroadcasting) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_block_frombroadcasting).performClick();
        // the dialog's first choice: out until the broadcast ends (-1); the server refuses him meanwhile
        bob.awaitCommand(411, "<msg>" + bob.id + "|Bob Babbage|-1</msg>");
        waitFor("Bob refused", () -> live.viewers(adaId) < 0);
        // the block notice in the host's chat carries Bob's card, which offers to unblock him (444 to the room, the unblock to the server)
        GridView chat = screen.findViewById(R.id.broadcast_chat_grid_view);
        int[] notice = {-1};
        waitFor("the block notice", () -> {
            for (int i = 1; i < chat.getAdapter().getCount(); i++) {
                // kind 2: blocked for a time (here until the broadcast ends)
                if (((ChatMessage2) chat.getAdapter().getItem(i)).getAlertType() == 2) notice[0] = i;
            }
            return notice[0] > 0;
        });
        chat.performItemClick(null, notice[0], 0);
        waitFor("Bob's card", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_profile_kickout) != null);
        TextView block = ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_profile_block);
        assertEquals("Unblock", block.getText().toString());
        block.performClick();
        // Bob no longer watches (the block put him out): the server lets him come back
        waitFor("Bob let back in", () -> live.viewers(adaId) >= 0);
    }

    @Test
    public void theHostMakesAViewerModerator() throws Exception {
        LiveVideoBroadcastActivity screen = live.liveWithBob(AppDriver.logIn(LiveJobsTest.ADA, "secret1"));
        bobsCard(screen).findViewById(R.id.broadcast_profile_make_moderator).performClick();
        bob.awaitCommand(420, "<msg>" + bob.id + "|");
        waitFor("Bob among the moderators", () -> screen.broadcastController.broadcast.isModerator(bob.id));
    }

    @Test
    public void theHostLetsAViewerIntoAPrivateBroadcast() throws Exception {
        bob.request("/rest/broadcast/add", "type", "broadcaster", "privateStream", "true");
        bob.command(bob.id, 401, "");
        MainActivity main = AppDriver.logIn(LiveJobsTest.ADA, "secret1");
        GoLive.backToMain(main);
        long adaId = SessionState.DEFAULT.account.getUserId();
        BroadcastListController list = LiveJobsTest.openLiveTab(main);
        waitFor("Bob's tile", () -> list.gridView3.getChildCount() == 1);
        // the tile of a private broadcast asks the host (413): Ada asks to be let in (414)
        LiveJobsTest.tap(list.gridView3, list.gridView3.getChildAt(0));
        waitFor("the private room", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_private_request_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_private_request_btn).performClick();
        bob.awaitCommand(414, "<fp>" + adaId + "</fp>");
        // Bob lets her in (415): she opens the broadcast from his answer
        bob.command(adaId, 415, "");
        waitFor("Bob's answer", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_private_confirm_yes) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_private_confirm_yes).performClick();
        assertEquals(2, AppDriver.follow(main, LiveVideoBroadcastActivity.class).broadcastType);
        bob.awaitCommand(401, "<fp>" + adaId + "</fp>");
    }

    @Test
    public void aViewerSeesTheHostPauseAndResume() throws Exception {
        LiveVideoBroadcastActivity screen = live.watchBob();
        View status = screen.findViewById(R.id.broadcast_status_layout);
        // Bob's app goes to the background (430 "450"), then comes back (430 "452")
        bob.command(bob.id, 430, "450");
        waitFor("the busy status", () -> status.getVisibility() == View.VISIBLE);
        assertEquals("Busy", ((TextView) screen.findViewById(R.id.broadcast_status_text)).getText().toString());
        bob.command(bob.id, 430, "452");
        waitFor("the status to go", () -> status.getVisibility() != View.VISIBLE);
    }

    /** The menu's minimize: the main screen comes to the front with the broadcast in its mirror, and the broadcast screen pauses (430 "450" to the viewers). */
    static void minimizeAndPause(LiveVideoBroadcastActivity screen) {
        // frames follow the clock from here: the chat's smooth scroll no longer keeps the main looper busy
        ShadowChoreographer.setPaused(true);
        menu(screen, R.id.action_broadcast_minimize);
        // the mirror is laid out 30 ms after the tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertTrue(LiveVideoBroadcastActivity.isMirrorViewVisible());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        // the screen looks at its state 10 ms after the pause
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void minimizingMyBroadcastPausesItForTheViewers() throws Exception {
        LiveVideoBroadcastActivity screen = live.liveWithBob(AppDriver.logIn(LiveJobsTest.ADA, "secret1"));
        minimizeAndPause(screen);
        bob.awaitCommand(430, "<msg>450</msg>");
        // back to the broadcast screen
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        bob.awaitCommand(430, "<msg>452</msg>");
    }

    /** A broadcast left paused for five minutes ends: the viewers are told (402) and the host gets the end summary. */
    @Test
    public void aBroadcastLeftPausedEndsWithItsSummary() throws Exception {
        MainActivity main = AppDriver.logIn(LiveJobsTest.ADA, "secret1");
        LiveVideoBroadcastActivity screen = live.liveWithBob(main);
        minimizeAndPause(screen);
        bob.awaitCommand(430, "<msg>450</msg>");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        bob.awaitCommand(402, "<fp>" + SessionState.DEFAULT.account.getUserId() + "</fp>");
        LiveVideoEndActivity end = AppDriver.follow(main, LiveVideoEndActivity.class);
        assertEquals("1", ((TextView) end.findViewById(R.id.live_end_viewer_count)).getText().toString());
    }

    /** Before going live: the settings button lists the camera's resolutions and one is chosen; the camera button turns to the other camera. */
    @Test
    public void beforeGoingLiveTheHostChoosesTheResolutionAndTheCamera() throws Exception {
        // the phone's cameras: the back one (0) and the front one (1)
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        MainActivity main = AppDriver.logIn(LiveJobsTest.ADA, "secret1");
        LiveJobsTest.openLiveTab(main);
        main.findViewById(R.id.broadcast_floating_layout).findViewById(R.id.start_broadcasting).performClick();
        LiveVideoBroadcastActivity screen = AppDriver.follow(main, LiveVideoBroadcastActivity.class);
        waitFor("the stream settings", () -> screen.broadcastController != null && screen.serviceConnection != null);
        // frames follow the clock from here
        ShadowChoreographer.setPaused(true);
        screen.findViewById(R.id.broadcast_settings_button).performClick();
        // the dialog is laid out on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ResolutionDialogFragment resolutions = (ResolutionDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = resolutions.resolutionList;
        assertEquals(2, list.getChildCount());
        int other = list.getCheckedItemPosition() == 0 ? 1 : 0;
        list.performItemClick(list.getChildAt(other), other, other);
        ((android.app.AlertDialog) resolutions.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertSame(list.getItemAtPosition(other), screen.getBroadcaster().getPreviewSize());
        assertEquals(0, screen.getBroadcaster().publisher.getCameraId());
        screen.findViewById(R.id.broadcast_camera_button).performClick();
        assertEquals(1, screen.getBroadcaster().publisher.getCameraId());
        // the next test's process looks for its cameras again
        LiveBroadcaster.cameraFacing.clear();
    }

    @Test
    public void beforeGoingLiveOnlyAPrivateStreamShowsItsPasswordRow() throws Exception {
        MainActivity main = AppDriver.logIn(LiveJobsTest.ADA, "secret1");
        LiveJobsTest.openLiveTab(main);
        main.findViewById(R.id.broadcast_floating_layout).findViewById(R.id.start_broadcasting).performClick();
        LiveVideoBroadcastActivity screen = AppDriver.follow(main, LiveVideoBroadcastActivity.class);
        waitFor("the stream settings", () -> screen.broadcastController != null && screen.serviceConnection != null);
        Spinner type = screen.findViewById(R.id.broadcast_type_spinner);
        View passwordRow = screen.findViewById(R.id.broadcast_private_password_layout);
        type.setSelection(1);
        waitFor("the password row of a private stream", () -> passwordRow.getVisibility() == View.VISIBLE);
        type.setSelection(0);
        waitFor("no password row on a public stream", () -> passwordRow.getVisibility() == View.GONE);
    }

    @Test
    public void leavingTheAppKeepsTheBroadcastInPictureInPicture() throws Exception {
        LiveVideoBroadcastActivity screen = live.watchBob();
        // the home button: the host tells the screen that the user leaves, then that it went picture-in-picture
        screen.onUserLeaveHint();
        assertTrue(screen.isInPictureInPictureMode());
        screen.onPictureInPictureModeChanged(true, screen.getResources().getConfiguration());
        assertEquals(View.GONE, screen.findViewById(R.id.broadcast_items_layout).getVisibility());
    }

    /** Ada, an admin on the server, warns the host from his card's menu (acaction W, then 465): Bob is told. */
    @Test
    public void anAdminViewerWarnsTheHost() throws Exception {
        bob.goLive();
        MainActivity main = AppDriver.logIn(LiveJobsTest.ADA, "secret1");
        server.AccountStore.makeAdmin(LiveJobsTest.ADA);
        LiveVideoBroadcastActivity screen = LiveJobsTest.watch(main);
        waitFor("the viewer's controls", () -> screen.broadcastController != null && screen.broadcastController.chatLayoutShown);
        // the host's name at the top opens his card, whose menu holds the admin's items
        screen.findViewById(R.id.broadcast_profile_layout).performClick();
        View icon = ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_profile_menu_icon);
        icon.performClick();
        android.view.Menu items = ((com.mobile.eris.activity.ShowMenuClickListener) shadowOf(icon).getOnClickListener()).menu.getMenu();
        assertTrue(items.findItem(R.id.profile_menu_report_warnlive).isVisible());
        items.performIdentifierAction(R.id.profile_menu_report_warnlive, 0);
        confirm();
        bob.awaitCommand(465, "<msg>1|An admin warned you: please keep to the rules of the community.</msg>");
    }
}
