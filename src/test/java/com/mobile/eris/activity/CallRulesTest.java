package com.mobile.eris.activity;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mobile.android.eris.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.call.PeerCall;

/** The rules and error paths the calls rest on: the SDP the app sends, hang-ups and refusals. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest extends CallTestBase {

    @Test
    public void aCallEndedBeforeItConnectsShowsAsRejected() throws Exception {
        MainActivity main = signIn();
        ChatActivity chat = openChatWithBob(main);
        callFromChat(chat, R.id.media_call_type_audio);
        MediaCallActivity call = followCall(chat);
        assertEquals("CRA", bob.next("mediaCall").getString("callStatus"));

        bob.callStatus(adaId, "CAE");
        waitFor("the call screen to close, saying so", () -> call.isFinishing() && ShadowToast.showedToast(call.getString(R.string.broadcast_private_rejected)));
    }

    @Test
    public void aDescriptionOutOfTurnIsShownAsAnError() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = incomingCall(main, "CRV");
        // an answer while no offer was made: the connection refuses it and the call says so
        bob.send(new JSONObject().put("mtype", "createAnswer").put("targetUserId", String.valueOf(adaId))
                .put("answerSDP", new JSONObject().put("type", "answer").put("sdp", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")));
        waitFor("the error", () -> ShadowToast.showedToast("setSDP error: can't set a remote answer in state STABLE"));
        assertFalse(call.isFinishing());
    }

    @Test
    public void rejectingAllCallsKeepsTheNextCallAway() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = incomingCall(main, "CRA");
        call.findViewById(R.id.media_call_reject_all_calls).performClick();
        assertEquals("CAE", bob.next("mediaCall").getString("callStatus"));
        close(call);
        // the setting is the account's: the app that has it from the server keeps the next call away
        waitFor("the setting on the server", () -> "false".equals(settingOfAda("RECEIVE_MEDIA_CALL")));
        AppDriver.restartProcess();
        MainActivity again = AppDriver.launch();
        // the stored account comes back first; the login that follows brings the server's settings
        waitFor("the login and socket", () -> ((app.base2.LoginTask) MainActivity.services.timer).loggedIn && again.getWebSocket() != null && again.getWebSocket().isConnected());

        bob.callStatus(adaId, "CRV");
        long end = System.currentTimeMillis() + 1500;
        waitFor("the second call to be handled", () -> System.currentTimeMillis() > end);
        for (Intent i; (i = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertFalse(MediaCallActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    private static String settingOfAda(String key) {
        try {
            return ChatPeer.get("/rest/auth/dologin", "userName", "ada@example.com", "password", "secret1")
                    .getJSONObject("data").getJSONObject("settings").optString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theAudioLineOfAnSdpPrefersIsac() {
        String sdp = "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111 103 104\r\na=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n";
        assertEquals("v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 103 111 104\r\na=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\n",
                PeerCall.preferIsac(sdp));
        // without an ISAC codec or an audio line the description stays as it is
        String opusOnly = "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\n";
        assertEquals(opusOnly, PeerCall.preferIsac(opusOnly));
        String videoOnly = "v=0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:103 ISAC/16000\r\n";
        assertEquals(videoOnly, PeerCall.preferIsac(videoOnly));
    }
}
