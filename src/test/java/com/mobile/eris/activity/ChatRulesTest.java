package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.call.ActionDispatcher;
import app.ui.ChatTranslatorPanel;
import com.mobile.eris.socket.WebSocket;

/** The rules the chat's jobs rest on, apart from the screens. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /** What goes to translation: markup segments are cut out; links, pictures and empty text are not sent. */
    @Test
    public void onlyPlainTextGoesToTranslation() {
        assertEquals("hello", ChatTranslatorPanel.stripMarkup("@{a} hello @[b]"));
        assertNull(ChatTranslatorPanel.stripMarkup("@(x) "));
        assertNull(ChatTranslatorPanel.buildTranslateUrl("see https://example.com", "de"));
        assertNull(ChatTranslatorPanel.buildTranslateUrl("/img/stickers/grp1/v1_a6.png", "de"));
        assertTrue(ChatTranslatorPanel.buildTranslateUrl("good @{x}morning", "de").endsWith("&tl=de&dt=t&q=good morning"));
    }

    /** In-app alerts wait one entry a sender and kind, counting its messages; a group message names its group. */
    @Test
    public void alertsOfOneSenderAreCountedTogether() {
        ActionDispatcher.queue = null;
        WebSocket.addAlertNotification("<pt>0</pt>", 5L, "Bob", 0);
        WebSocket.addAlertNotification("<pt>0</pt>", 5L, "Bob", 0);
        WebSocket.addAlertNotification("<pt>35</pt>", 5L, "Bob", 35);
        WebSocket.addAlertNotification("<pt>0</pt><grpId>9</grpId>", 6L, "Cy", 0);
        WebSocket.addAlertNotification("<pt>99</pt>", 7L, "Di", 99);
        assertEquals(3, ActionDispatcher.queue.size());
        Map<?, ?>[] alerts = ActionDispatcher.queue.toArray(new Map<?, ?>[0]);
        assertEquals("Bob|2|", alerts[0].get("5|TYPE_MESSAGE"));
        assertEquals("Bob|1|", alerts[1].get("5|TYPE_REACTION"));
        assertEquals("Cy|1|9", alerts[2].get("6|TYPE_MESSAGE"));
    }
}
