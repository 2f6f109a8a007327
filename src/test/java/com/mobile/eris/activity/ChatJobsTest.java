package com.mobile.eris.activity;

import static com.mobile.eris.activity.AppDriver.follow;
import static com.mobile.eris.activity.AppDriver.logIn;
import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.model.ChatRecord;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.base2.SessionState;
import app.ui.ChatWindow;
import app.ui.ReactionEmojiDialog;
import app.ui.TabFragment;
import app.ui.TabsController;
import app.util.AppUtils;

/**
 * The chat (issue 8), each job from the launcher between two users of the stand-in server: Ada uses
 * the app, Bob is a second device (ChatPeer: HTTP requests and a socket of his own).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private static final String ADA = "ada@example.com", BOB = "bob@example.com";
    private ChatPeer bob, adaServer;
    private long adaId;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshStart();
        AppDriver.createAccount(ADA, "secret1", "Ada Lovelace");
        AppDriver.createAccount(BOB, "secret2", "Bob Babbage");
        adaServer = ChatPeer.signIn(ADA, "secret1");
        adaId = adaServer.id;
        bob = ChatPeer.signIn(BOB, "secret2");
    }

    @After
    public void tearDown() throws Exception {
        bob.close();
    }

    /** Job 1: a chat opened from the inbox shows its history, and the other side sees it read. */
    @Test
    public void job01_chatFromTheInboxShowsItsHistoryAndMarksItRead() throws Exception {
        bob.sendText(adaId, "hi Ada", 7001L);
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        assertEquals("hi Ada", lastMessage(chat).getContent());
        until("the read mark", () -> "R".equals(bob.history(adaId).getJSONObject(0).getString("status")));
    }

    /** Job 2: a typed text reaches Bob (typing notice, then the message); his answer shows in the open chat. */
    @Test
    public void job02_textGoesBothWaysWithTheTypingNotice() throws Exception {
        bob.sendText(adaId, "hi Ada", 7002L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));

        chat.chatController.messageEditText.setText("hello Bob");
        bob.awaitPacket(30);
        chat.chatController.sendButton.performClick();
        assertEquals("hello Bob", AppUtils.extractTag(bob.awaitPacket(0), "<msg>"));

        bob.sendFrame(adaId, 0, 7003L, "how are you", "N", "");
        until("Bob's answer in the open chat", () -> "how are you".equals(lastMessage(chat).getContent()));
    }

    /** Job 3: a reaction picked in a message's popup is kept by the server and reaches Bob (packet 35). */
    @Test
    public void job03_reactionReachesTheServerAndTheOtherSide() throws Exception {
        bob.sendText(adaId, "hi Ada", 7004L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));

        selectLastMessage(chat);
        ReactionEmojiDialog popup = chat.presenter.popupMenu;
        assertNotNull("the reaction popup", popup);
        ReactionEmojiDialog.selectEmoji(popup, null, "v1_l10.png");

        assertTrue(AppUtils.extractTag(bob.awaitPacket(35), "<sb>").contains("v1_l10.png"));
        until("the reaction on the server", () -> bob.history(adaId).getJSONObject(0).optString("subject").contains("v1_l10.png"));
    }

    /** Job 9: selected messages are deleted on the server, and Bob's side gets the delete (packet 32). */
    @Test
    public void job09_selectedMessagesAreDeleted() throws Exception {
        bob.sendText(adaId, "hi Ada", 7005L);
        bob.connect();
        ChatActivity chat = openChatFromInbox(logIn(ADA, "secret1"));
        chat.chatController.messageEditText.setText("to be deleted");
        chat.chatController.sendButton.performClick();
        bob.awaitPacket(0);
        until("the sent message in the list", () -> "to be deleted".equals(lastMessage(chat).getContent()));

        ChatWindow window = chat.presenter;
        View row = selectLastMessage(chat);
        app.base2.SelectionManager.performBatchAction(window.adapter.selectionManager);

        bob.awaitPacket(32);
        until("the delete on the server", () -> {
            JSONArray talk = bob.history(adaId);
            for (int i = 0; i < talk.length(); i++)
                if ("to be deleted".equals(talk.getJSONObject(i).optString("content"))) return false;
            return true;
        });
        assertNotNull(row);
    }

    /** Job 12: the bell of the messages page's toolbar opens the service's notice chat (profile -100). */
    @Test
    public void job12_noticeChatOpensFromTheToolbarBell() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        drawerItem(main, R.id.nav_messages);
        main.findViewById(R.id.main_toolbar_icon).performClick();
        ChatActivity chat = follow(main, ChatActivity.class);
        assertTrue(chat.profileMode);
        until("the notice chat", () -> chat.presenter != null && chat.presenter.profileId != null && chat.presenter.profileId == -100L);
    }

    /** Job 16: the inbox lists the conversation, and removing it there clears it on the server. */
    @Test
    public void job16_inboxListsAndRemovesAConversation() throws Exception {
        bob.sendText(adaId, "hi Ada", 7006L);
        MainActivity main = logIn(ADA, "secret1");
        TabFragment tab = openInbox(main);
        ChatRecord row = (ChatRecord) tab.gridAdapter.adapter.getItem(0);
        assertEquals(bob.id, (long) row.getStatus().getBookingId());

        View view = tab.gridAdapter.adapter.getView(0, null, tab.gridView);
        tab.gridAdapter.adapter.selectionManager.selectItem(view, row);
        app.base2.SelectionManager.performBatchAction(tab.gridAdapter.adapter.selectionManager);
        until("the conversation gone from Ada's inbox",
                () -> adaServer.call("/rest/msg/loadinbox", "page", "0", "recordCount", "50").getJSONArray("data").length() == 0);
    }

    /** Job 17: a message while Ada is elsewhere in the app raises her message badge (28 counter_allcounts). */
    @Test
    public void job17_aNewMessageRaisesTheBadge() throws Exception {
        MainActivity main = logIn(ADA, "secret1");
        bob.sendText(adaId, "hi Ada", 7007L);
        app.dialogs.NotificationCounter.INSTANCE.requestCounts(true);
        until("the message count", () -> SessionState.DEFAULT.balance != null
                && SessionState.DEFAULT.balance.getMessageCount() != null && SessionState.DEFAULT.balance.getMessageCount() > 0);
        assertNotNull(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_messages));
    }

    /** Job 18: a push message handed in as the host hands it shows its notification. */
    @Test
    public void job18_aPushMessageShowsItsNotification() throws Exception {
        logIn(ADA, "secret1");
        com.mobile.eris.alert.FirebaseNotifier service =
                org.robolectric.Robolectric.buildService(com.mobile.eris.alert.FirebaseNotifier.class).create().get();
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("eris@fcm")
                .addData("type", "0").addData("subType", "N").addData("fromName", "Bob Babbage")
                .addData("fromProfileId", String.valueOf(bob.id)).addData("userMsg", "hi via push").build());
        android.app.NotificationManager manager = (android.app.NotificationManager)
                service.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        until("the notification", () -> {
            for (android.app.Notification n : org.robolectric.Shadows.shadowOf(manager).getAllNotifications())
                if (String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("hi via push")) return true;
            return false;
        });
    }

    /**
     * Job 19: the socket connects after the login; after a drop, a message sent meanwhile waits in the
     * retry queue until the socket monitor (every 15 s) has connected again, and then reaches Bob.
     */
    @Test
    public void job19_socketConnectsAndReconnects() throws Exception {
        bob.connect();
        MainActivity main = logIn(ADA, "secret1");
        until("the socket", () -> main.getWebSocket() != null && main.getWebSocket().isConnected());
        main.getWebSocket().disconnect();
        main.getWebSocket().lastConnectTime = null;
        main.getWebSocket().buildAndSendChatMessage(bob.id, "after the drop", null, null, 7008L, null, 0);
        assertEquals("after the drop", AppUtils.extractTag(bob.awaitPacket(0, 40000), "<msg>"));
        assertTrue(main.getWebSocket().isConnected());
    }

    // ---------------------------------------------------------------- the ways there

    private static void drawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        waitFor("the drawer action", () -> true);
    }

    /** The messages page of the drawer, with its first tab (all conversations) loaded. */
    private static TabFragment openInbox(MainActivity main) {
        drawerItem(main, R.id.nav_messages);
        waitFor("the inbox", () -> {
            TabFragment tab = TabsController.instance.currentFragment;
            return tab != null && tab.gridAdapter != null && tab.gridAdapter.adapter != null && tab.gridAdapter.adapter.getCount() > 0;
        });
        return TabsController.instance.currentFragment;
    }

    /** Taps the first conversation of the inbox; returns the chat with its history shown. */
    private static ChatActivity openChatFromInbox(MainActivity main) throws Exception {
        TabFragment tab = openInbox(main);
        GridView grid = tab.gridView;
        grid.performItemClick(tab.gridAdapter.adapter.getView(0, null, grid), 0, 0);
        ChatActivity chat = follow(main, ChatActivity.class);
        waitFor("the chat history", () -> chat.presenter != null && chat.presenter.adapter != null && chat.presenter.adapter.getCount() > 0);
        return chat;
    }

    private static ChatRecord lastMessage(ChatActivity chat) {
        ChatWindow window = chat.presenter;
        for (int i = window.adapter.getCount() - 1; i >= 0; i--)
            if (window.adapter.getItem(i) instanceof ChatRecord) return (ChatRecord) window.adapter.getItem(i);
        return null;
    }

    /** A long press on the last message, as the list's gesture listener handles it: the message is selected. */
    private static View selectLastMessage(ChatActivity chat) {
        ChatWindow window = chat.presenter;
        int last = window.adapter.getCount() - 1;
        View row = window.adapter.getView(last, null, window.messageGrid);
        window.adapter.selectionManager.selectItem(row, window.adapter.getItem(last));
        waitFor("the selection", () -> window.adapter.selectionManager.hasSelection());
        return row;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    private static void until(String what, Check check) {
        waitFor(what, () -> {
            try {
                return check.holds();
            } catch (Exception e) {
                return false;
            }
        });
    }
}
