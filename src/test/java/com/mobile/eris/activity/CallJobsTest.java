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
 * Audio and video calls, each job from the app's start, between Ada (the app) and Bob
 * (the other phone).
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends CallTestBase {

    @Test
    public void callRefusedByTheServerShowsItsMessageAndOpensNoCallScreen() throws Exception {
        MainActivity main = signIn();
        ChatActivity chat = openChatWithBob(main);
        // Bob blocks Ada before she calls, which is the case where the server turns the call down.
        bob.request("/rest/profile/block", "profileId", String.valueOf(adaId));
        callFromChat(chat, R.id.media_call_type_audio);

        // The refusal is checked by its text on the chat screen, so the test does not depend on
        // which view shows it.
        waitFor("the refusal", () -> screenText(chat).contains("This user does not accept your calls."));
        // Drains every intent the chat asked the host to start, ending at null, so no queued start
        // of the call screen can slip past the check.
        for (Intent i; (i = shadowOf(chat).getNextStartedActivity()) != null; ) {
            assertFalse(MediaCallActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void videoCallFromTheChatRingsTheOtherUser() throws Exception {
        MainActivity main = signIn();
        ChatActivity chat = openChatWithBob(main);
        callFromChat(chat, R.id.media_call_type_video);

        // The call screen is followed from the chat, so an outgoing video call is tied to the
        // "CRV" type and to Bob as the contact.
        MediaCallActivity call = followCall(chat);
        assertEquals("CRV", call.callType);
        assertEquals(Long.valueOf(bob.id), call.contact.getBookingId());
        assertEquals(call.getString(R.string.media_call_out_calling), ((TextView) call.findViewById(R.id.media_call_type)).getText().toString());
        // The ring is read on Bob's side: its status must match the call type, and its
        // `sourceUserId` must be Ada's id.
        JSONObject ring = bob.next("mediaCall");
        assertEquals("CRV", ring.getString("callStatus"));
        assertEquals(adaId, ring.getLong("sourceUserId"));
    }

    @Test
    public void audioCallFromTheProfileRingsTheOtherUser() throws Exception {
        MainActivity main = signIn();
        ProfileActivity profile = openBobsProfile(main);
        profile.findViewById(R.id.profile_voice_call).performClick();

        MediaCallActivity call = followCall(profile);
        assertEquals("CRA", call.callType);
        // An audio call hides the camera switch, which shows the screen was built for the audio
        // type.
        assertEquals(View.GONE, call.findViewById(R.id.media_call_switch_camera).getVisibility());
        assertEquals("CRA", bob.next("mediaCall").getString("callStatus"));
    }

    @Test
    public void incomingCallIsAcceptedAndBothSidesConnect() throws Exception {
        MainActivity main = signIn();
        // Bob rings with "CRV", but the screen that opens for the incoming call reports "CAV".
        MediaCallActivity call = incomingCall(main, "CRV");
        assertEquals("CAV", call.callType);
        assertEquals("Bob Babbage", call.contact.getName());
        assertEquals(View.VISIBLE, call.findViewById(R.id.media_call_sender_accept).getVisibility());

        call.findViewById(R.id.media_call_sender_accept).performClick();
        assertEquals("CAV", bob.next("mediaCall").getString("callStatus"));
        // Once the accept status has reached Bob, his device sends the offer, and the app must
        // answer it.
        bob.offer(adaId);
        // The answer must carry a video section, because the call was accepted as video.
        assertTrue(bob.next("createAnswer").getJSONObject("answerSDP").getString("sdp").contains("m=video"));
        // Waiting for a candidate also runs the main looper, which is where the app's ICE
        // candidates are posted before they go out.
        bob.next("onicecandidate");
        // Both ends must be up: the app's `callInfo.active` flag and Bob's ICE state, which his
        // peer connection updates on its own thread.
        waitFor("both sides connected", () -> call.callSession.callInfo.active && bob.iceState == PeerConnection.IceConnectionState.CONNECTED);
        assertEquals(View.GONE, call.findViewById(R.id.media_call_sender_accept).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.webrtc_remote_video_view).getVisibility());
    }

    @Test
    public void inCallControlsAndHangingUp() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = connectedCall(main);
        PeerCall media = call.callSession.callSession;
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);

        // The microphone button toggles the audio track, so two clicks must come back to enabled.
        call.findViewById(R.id.media_call_microphone).performClick();
        assertFalse("muted", media.audioTrack.enabled());
        call.findViewById(R.id.media_call_microphone).performClick();
        assertTrue("unmuted", media.audioTrack.enabled());

        call.findViewById(R.id.media_call_switch_camera).performClick();
        assertFalse(media.frontCamera);
        // After the switch the local video track is the back camera's, seen by its id.
        assertEquals("102backFacing", media.localVideoTrack.id());

        // The speaker's starting state is read first, so the check only needs the click to flip
        // it, whatever the start was.
        boolean speaker = audio.isSpeakerphoneOn();
        call.findViewById(R.id.media_call_speaker).performClick();
        assertEquals(!speaker, audio.isSpeakerphoneOn());

        call.findViewById(R.id.media_call_video_onoff).performClick();
        assertFalse(media.localVideoTrack.enabled());
        // Turning the video off also signals Bob, with status "CSA".
        assertEquals("CSA", bob.next("mediaCall").getString("callStatus"));

        call.findViewById(R.id.media_call_sender_decline).performClick();
        assertEquals("CAE", bob.next("mediaCall").getString("callStatus"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void theOtherSideHangsUp() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = connectedCall(main);
        // Bob sends "CAE" to Ada, which is the same status Ada's decline button sends.
        bob.callStatus(adaId, "CAE");
        waitFor("the call screen to close", call::isFinishing);
        // Closing on the remote hang-up leaves `callInfo.callEnded` false.
        assertFalse(call.callSession.callInfo.callEnded);
    }

    @Test
    public void headsetPluggedDuringACallTakesTheSoundOffTheSpeaker() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = incomingCall(main, "CRA");
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        audio.setSpeakerphoneOn(true);

        // A headset plug broadcast with state 1 must take the sound off the speaker, and state 0
        // must put it back; both routes are waited for because the receiver runs on the looper.
        call.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitFor("the headset route", () -> !audio.isSpeakerphoneOn());
        call.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitFor("the speaker route", audio::isSpeakerphoneOn);
    }

    @Test
    public void callHistoryListsTheCallAndCallsBack() throws Exception {
        MainActivity main = signIn();
        MediaCallActivity call = incomingCall(main, "CRA");
        // The incoming call is already in the cached history before any answer; the test waits for
        // exactly one entry.
        waitFor("the missed call in the history", () -> calls() == 1);
        call.findViewById(R.id.media_call_sender_decline).performClick();
        assertEquals("CAE", bob.next("mediaCall").getString("callStatus"));
        // After the decline, that same first entry is marked with direction 'R'.
        waitFor("the call marked received", () -> ((CallEntry) DataCacheManager.getInstance().getCalls().getItems().get(0)).getDirection() == 'R');
        close(call);

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_calls, 0);
        // The calls grid is reached through the navigation menu action, as a user would reach it.
        GridView grid = main.findViewById(R.id.calls_grid_view);
        assertEquals(1, grid.getAdapter().getCount());
        // The row is built straight from the adapter, so its views exist without any layout pass.
        View row = grid.getAdapter().getView(0, null, grid);
        assertTrue(((TextView) row.findViewById(R.id.calls_person_name)).getText().toString().startsWith("Bob Babbage"));

        // The voice icon on the history row places a new outgoing audio call to Bob.
        row.findViewById(R.id.calls_voice_icon).performClick();
        MediaCallActivity callBack = followCall(main);
        assertEquals("CRA", callBack.callType);
        assertEquals("CRA", bob.next("mediaCall").getString("callStatus"));
    }

    private static int calls() {
        // Counts zero both when no call list is cached yet and when the list has no items, so
        // `waitFor` can poll before the history loads.
        CallList calls = DataCacheManager.getInstance().getCalls();
        return calls == null || calls.getItems() == null ? 0 : calls.getItems().size();
    }
}
