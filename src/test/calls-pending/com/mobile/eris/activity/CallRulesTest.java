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

import app.base2.SessionState;
import app.call.PeerCall;
import com.mobile.eris.profile.UpdateUserFragment;

/** The rules and error paths the calls rest on: the SDP the app sends, hang-ups and refusals. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest extends CallTestBase {

    @Test
    public void aCallEndedBeforeItConnectsShowsAsRejected() throws Exception {
        MainActivity main = signIn();
        ChatActivity chat = openChatWithBob(main);
        chat.findViewById(R.id.chat_video_call_icon).performClick();
        chat.callTypeDialog.findViewById(R.id.media_call_type_audio).performClick();
        MediaCallActivity call = followCall(chat);
        assertEquals("CRA", bob.next("mediaCall").getString("callStatus"));

        bob.callStatus(adaId, "CAE");
        waitFor("the call screen to close", call::isFinishing);
        assertEquals(call.getString(R.string.broadcast_private_rejected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDescriptionOutOfTurnIsShownAsAnError() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = incomingCall(main, "CRV");
        // an answer while no offer was made: the connection refuses it and the call says so
        bob.send(new JSONObject().put("mtype", "createAnswer").put("targetUserId", String.valueOf(adaId))
                .put("answerSDP", new JSONObject().put("type", "answer").put("sdp", "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")));
        waitFor("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("setSDP error"));
        assertFalse(call.isFinishing());
    }

    @Test
    public void rejectingAllCallsKeepsTheNextCallAway() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = incomingCall(main, "CRA");
        call.findViewById(R.id.media_call_reject_all_calls).performClick();
        assertEquals("CAE", bob.next("mediaCall").getString("callStatus"));
        close(call);
        waitFor("the setting", () -> !UpdateUserFragment.getInstance().checkForNotification(SessionState.DEFAULT.account.getOptions(), "RECEIVE_MEDIA_CALL"));

        bob.callStatus(adaId, "CRV");
        long end = System.currentTimeMillis() + 1500;
        waitFor("the second call to be handled", () -> System.currentTimeMillis() > end);
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(MediaCallActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }
}
