package com.mobile.eris.activity;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mobile.android.eris.R;
import com.mobile.eris.model.CallEntry;
import com.mobile.eris.model.CallList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.PeerConnection;

import app.call.PeerCall;
import app.util.DataCacheManager;

/**
 * Audio and video calls (issue 9), each job from the app's start, between Ada (the app) and Bob
 * (the other phone).
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends CallTestBase {

    @Test
    public void theOtherSideHangsUp() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = connectedCall(main);
        bob.callStatus(adaId, "CAE");
        waitFor("the call screen to close", call::isFinishing);
        assertFalse(call.callSession.callInfo.callEnded);
    }

    @Test
    public void headsetPluggedDuringACallTakesTheSoundOffTheSpeaker() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = incomingCall(main, "CRA");
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        audio.setSpeakerphoneOn(true);

        call.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitFor("the headset route", () -> !audio.isSpeakerphoneOn());
        call.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor("the speaker route", audio::isSpeakerphoneOn);
    }

    @Test
    public void callHistoryListsTheCallAndCallsBack() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = incomingCall(main, "CRA");
        waitFor("the missed call in the history", () -> calls() == 1);
        call.findViewById(R.id.media_call_sender_decline).performClick();
        assertEquals("CAE", bob.next("mediaCall").getString("callStatus"));
        waitFor("the call marked received", () -> ((CallEntry) DataCacheManager.getInstance().getCalls().getItems().get(0)).getDirection() == 'R');
        close(call);

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_calls, 0);
        GridView grid = main.findViewById(R.id.calls_grid_view);
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(0, null, grid);
        assertTrue(((TextView) row.findViewById(R.id.calls_person_name)).getText().toString().startsWith("Bob Babbage"));

        row.findViewById(R.id.calls_voice_icon).performClick();
        MediaCallActivity callBack = followCall(main);
        assertEquals("CRA", callBack.callType);
        assertEquals("CRA", bob.next("mediaCall").getString("callStatus"));
    }

    private static int calls() {
        CallList calls = DataCacheManager.getInstance().getCalls();
        return calls == null || calls.getItems() == null ? 0 : calls.getItems().size();
    }
}
