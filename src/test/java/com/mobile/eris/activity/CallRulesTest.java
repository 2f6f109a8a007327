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
