/*
 * Sends WebRTC call signaling for one peer over the app's WebSocket as JSON messages tagged by
 * "mtype": call status, SDP offer or answer, and ICE candidates, each addressed to targetUserId.
 * Creating an instance registers it as the socket's mediaCallManager; the socket comes from the
 * MainActivity held as CallbackTask's payload. buildMediaTypes fills mediaTypes, which
 * stopMediaCall and onPostExecute then read. peerCall's localOfferFirst flag decides whether a
 * local session description goes out as an offer or an answer. As a ResponseHandler for request
 * code 51, it builds a profile query and starts the media call from the parsed profile.
 */
package app.call;

import app.chat.request.ResponseHandler;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.socket.WebSocket;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

@SuppressWarnings("unchecked")
public final class CallSignaler implements CallListener, ResponseHandler {

    public PeerCall peerCall;
    public Long targetUserId;
    public MediaCallController context;
    public boolean active, callEnded = false;
    /**
     * Resolved once per instance at construction; the cast requires the payload to be a
     * MainActivity.
     */
    public final WebSocket socket = ((MainActivity) CallbackTask.getInstance().payload).getWebSocket();
    public HashMap mediaTypes;

    public CallSignaler(Long targetUserId) {
        socket.mediaCallManager = this;
        this.targetUserId = targetUserId;
    }

    /**
     * Maps a call type code to audio and video flags. For example, "CRV" gives audio true and
     * video true, and "CAA" gives audio true and video false. Any other code leaves the map empty,
     * so later readers find no video flag.
     */
    public final Map buildMediaTypes(String callType) {
        mediaTypes = new HashMap();
        if ("CRA".equals(callType) || "CAA".equals(callType)) {
            mediaTypes.put("audio", true);
            mediaTypes.put("video", false);
        } else if("CRV".equals(callType) || "CAV".equals(callType)) {
            mediaTypes.put("audio", true);
            mediaTypes.put("video", true);
        }
        return mediaTypes;
    }

    /**
     * Sends the call status for the current media types and starts the local offer
     */
    public final void stopMediaCall() {
        // Without a video flag there is no way to choose between "CAV" and "CAA", so nothing is
        // sent.
        if (mediaTypes == null || mediaTypes.get("video") == null) return;

        Booking user = new Booking();
        user.setBookingId(targetUserId);
        // A true video flag sends "CAV", otherwise "CAA"; the last argument is true here and false
        // in onPostExecute.
        CallbackTask.getInstance().startMediaCall(user, (boolean) mediaTypes.get("video") ? "CAV" : "CAA", true);

        if (peerCall != null) {
            // Set before createOffer so that sendSessionDescription sends the resulting SDP as an
            // offer, not an answer.
            peerCall.localOfferFirst = true;
            peerCall.createOffer();
            if (peerCall.ringtonePlayer != null) peerCall.ringtonePlayer.stop();
        }
    }

    public final void sendCallEnded() throws JSONException {
        // Sends the "CAE" status only after callEnded has been set true; otherwise the call does
        // nothing.
        if (callEnded) {
            JSONObject requestBody = new JSONObject();
            requestBody.put("mtype", "mediaCall");
            requestBody.put("targetUserId", String.valueOf(targetUserId));
            requestBody.put("callStatus", "CAE");
            socket.sendMessage(requestBody);
        }
    }

    public final void sendSessionDescription(SessionDescription sdp) {
        try {
            if (peerCall != null) {
                if (peerCall.localOfferFirst)
                    sendOffer(sdp);
                else
                    sendAnswer(sdp);
            }
        } catch(Throwable t) {
            // Errors from building or sending the JSON are reported here and never thrown to the
            // caller.
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    public final void sendCallStatus(String status, Long userId) throws JSONException {
        // Overwrites targetUserId, so later offers, answers and candidates also go to this user.
        targetUserId = userId;
        JSONObject requestBody = new JSONObject();
        requestBody.put("mtype", "mediaCall");
        requestBody.put("targetUserId", String.valueOf(targetUserId));
        requestBody.put("callStatus", status);
        socket.sendMessage(requestBody);
    }

    public final void sendAnswer(SessionDescription sdp) throws JSONException {
        JSONObject requestBody = new JSONObject();
        JSONObject answerSdp = new JSONObject();
        answerSdp.put("type", "answer");
        answerSdp.put("sdp", sdp.description);
        requestBody.put("mtype", "createAnswer");
        requestBody.put("targetUserId", String.valueOf(targetUserId));
        requestBody.put("answerSDP", answerSdp);
        socket.sendMessage(requestBody);
    }

    public final void sendIceCandidate(IceCandidate candidate) throws JSONException {
        JSONObject requestBody = new JSONObject();
        JSONObject candidateSdp = new JSONObject();
        candidateSdp.put("type", "candidate");
        // The nested object carries the three WebRTC candidate fields; sdpMLineIndex goes in as a
        // number, the other two as strings.
        candidateSdp.put("sdpMLineIndex", candidate.sdpMLineIndex);
        candidateSdp.put("sdpMid", candidate.sdpMid);
        candidateSdp.put("candidate", candidate.sdp);
        requestBody.put("mtype", "onicecandidate");
        requestBody.put("targetUserId", String.valueOf(targetUserId));
        requestBody.put("candidate", candidateSdp);
        socket.sendMessage(requestBody);
    }

    public final void sendOffer(SessionDescription sdp) throws JSONException {
        JSONObject requestBody = new JSONObject();
        JSONObject offerSdp = new JSONObject();
        offerSdp.put("type", "offer");
        offerSdp.put("sdp", sdp.description);
        requestBody.put("mtype", "createOffer");
        requestBody.put("targetUserId", String.valueOf(targetUserId));
        requestBody.put("offerSDP", offerSdp);
        socket.sendMessage(requestBody);
    }

    @Override
    public String onPreExecute(MainActivity activity, int responseCode, Object... extra) {
        // Only code 51 builds a URL; a_2.x gets the server_profile_loadlight resource id, the
        // builder and the "?profileId=" prefix, then extra[0] is appended. Other codes return
        // null.
        if (responseCode == 51) {
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_profile_loadlight, new Object[0], builder,
                    "?profileId=");
            builder.append(extra[0]);
            return builder.toString();
        }
        return null;
    }

    @Override
    public void onPostExecute(MainActivity activity, int responseCode, ServerResponse response) throws org.json.JSONException {
        if (responseCode == 51 && response.isSuccess()) {
            // Only the first parsed profile is used.
            Booking user = app.security.AppUtils.parseProfiles(response.getBody())[0];
            // Reads the mediaTypes set by buildMediaTypes; "CAV" for video, else "CAA", with false
            // as the last argument.
            if (user != null && mediaTypes.get("video") != null) {
                CallbackTask.getInstance().startMediaCall(user, (boolean) mediaTypes.get("video") ? "CAV" : "CAA", false);
            }
        }
    }
}
