/*
 * Relays WebRTC call signalling between the local peer connection and one remote user over the
 * main activity's shared web socket. Incoming JSON enters through onMessage, which sends SDP and
 * ICE messages to the peer connection and call-status messages to the call-screen logic. Outgoing
 * offers, answers and candidates come from PeerConnectionClient callbacks and are addressed to the
 * current personId. personId, mediaTypeRequest and the ICE and stream flags are state shared by
 * both directions. Every peer-connection step is skipped until defineMediaObjects supplies the
 * client, and that call also enables the end message that onCallEnded sends.
 */
package com.mobile.eris.media;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.common.JSONToModel;
import com.mobile.eris.cons.RemoteActionTypes;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Person;
import com.mobile.eris.model.RemoteResult;
import com.mobile.eris.remote.IRemoteExecutor;
import com.mobile.eris.socket.WebSocket;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.SessionDescription;

public class MediaClientSocket implements PeerConnectionClient.PeerConnectionEvents, IRemoteExecutor{

    /**
     * These codes travel in the callStatus field of "mediaCall" messages, and getMediaTypeRequest
     * turns the requested and answered codes into a media set.
     */
    public static final String CALL_REQUESTED_VIDEO = "CRV";//Call Requested video -- should init video and audio
    public static final String CALL_REQUESTED_AUDIO = "CRA";//Call Requested audio -- should init audio
    public static final String CALL_ANSWERED_VIDEO = "CAV";//Call Answered video
    public static final String CALL_ANSWERED_AUDIO = "CAA";//Call Answered audio
    public static final String CALL_RESTARTED = "CRS";//Call (Re)Started
    public static final String CALL_ENDED = "CAE";//Call Ended
    /**
     * Replaced on each call status. It stays empty for CRS, CAE or unknown codes, so its "video"
     * entry is then null, which onCallAnswered and onPostExecute check before unboxing.
     */
    Map<String, Boolean> mediaTypeRequest;
    /**
     * Target of every outgoing message. It is set by the constructor and requestCall, and
     * overwritten by the sourceUserId of each incoming mediaCall message.
     */
    Long personId;
    WebSocket webSocket;
    boolean mStreamAdded = false;
    PeerConnectionClient peerConnectionClient;
    WebRtcHelper webrtcHelper;
    /**
     * When true, onCallEnded notifies the peer. defineMediaObjects sets it, and an incoming CAE
     * clears it so an end received from the peer is not echoed back.
     */
    boolean sendCloseEventToPeer = false;
    MediaStreamHandler mediaStreamHandler;
    /**
     * True only between onIceConnected and a disconnect, failure or channel close. An end that
     * arrives while it is false is shown to the user as a rejection.
     */
    boolean mIceConnected;

    public boolean isSendCloseEventToPeer() {
        return sendCloseEventToPeer;
    }

    public void setSendCloseEventToPeer(boolean sendCloseEventToPeer) {
        this.sendCloseEventToPeer = sendCloseEventToPeer;
    }

    /**
     * Registering on the shared socket is what routes incoming media messages to this instance's
     * onMessage.
     */
    public MediaClientSocket(Long peopleId){
        webSocket = ActivityUtil.getInstance().getMainActivity().getWebSocket();
        webSocket.setMediaClientSocket(this);
        this.personId = peopleId;
    }

    /**
     * Close-event sending is enabled only here, so an instance that never receives media objects
     * sends no CAE from onCallEnded.
     */
    public void defineMediaObjects(MediaStreamHandler mediaStreamHandler, PeerConnectionClient peerConnectionClient, WebRtcHelper webrtcHelper){
        this.peerConnectionClient = peerConnectionClient;
        this.webrtcHelper = webrtcHelper;
        this.mediaStreamHandler = mediaStreamHandler;
        setSendCloseEventToPeer(true);
    }

    //called to handle signalling related messages
    private void onPeerSignal(JSONObject m) throws Exception{
        // A candidate takes precedence, so a message carrying both a candidate and an SDP is
        // handled only as a candidate.
        if(!m.isNull("candidate")){
            JSONObject jsonCandidate = m.getJSONObject("candidate");
            IceCandidate candidate =
                    new IceCandidate(
                            (String) jsonCandidate.get("sdpMid"), jsonCandidate.getInt("sdpMLineIndex"),
                            (String) jsonCandidate.get("candidate"));
            onRemoteIceCandidate(candidate);
        }else if(!m.isNull("answerSDP") || !m.isNull("offerSDP")){
            // If both keys are present, the answer is used.
            JSONObject jsonSdp = !m.isNull("answerSDP") ? m.getJSONObject("answerSDP") : m.getJSONObject("offerSDP");
            // The type string is upper-cased before lookup, for example "answer" becomes "ANSWER".
            SessionDescription sdp = new SessionDescription(
                    SessionDescription.Type.fromCanonicalForm(jsonSdp.getString("type").toUpperCase()), (String) jsonSdp.get("sdp"));
            onRemoteDescription(sdp);
        }
    }

    /**
     * Overwrites the field as well as returning it. For example, "CAV" gives audio=true and
     * video=true, "CRA" gives audio=true and video=false, and "CRS" gives an empty map.
     */
    public Map<String, Boolean> getMediaTypeRequest(String callStatus){
        mediaTypeRequest = new HashMap<String, Boolean>();
        if(CALL_REQUESTED_AUDIO.equals(callStatus) || CALL_ANSWERED_AUDIO.equals(callStatus)){
            mediaTypeRequest.put("audio", true);
            mediaTypeRequest.put("video", false);
        }else if(CALL_REQUESTED_VIDEO.equals(callStatus) || CALL_ANSWERED_VIDEO.equals(callStatus)){
            mediaTypeRequest.put("audio", true);
            mediaTypeRequest.put("video", true);
        }
        return mediaTypeRequest;
    }

    private void onMediaCallSignal(JSONObject m) throws Exception{
        String status = m.getString("callStatus");
        // The sender becomes the target, so later offers, candidates and end messages go back to
        // whoever sent this status.
        personId = m.getLong("sourceUserId");
        getMediaTypeRequest(status);
        if(CALL_REQUESTED_AUDIO.equals(status) || CALL_REQUESTED_VIDEO.equals(status)){
            onCallRequest();
        }else if(CALL_ANSWERED_AUDIO.equals(status) || CALL_ANSWERED_VIDEO.equals(status) || CALL_RESTARTED.equals(status)){
            onCallAnswered();
        }else if(CALL_ENDED.equals(status)){
            // An end only takes effect while a call screen is attached to the handler.
            if(this.mediaStreamHandler != null && mediaStreamHandler.mediaCallActivity != null){
                // Cleared before closing, so a later onCallEnded sends nothing back to the peer
                // that ended the call.
                setSendCloseEventToPeer(false);
                if(!mIceConnected){
                    mediaStreamHandler.mediaCallActivity.showToast(StringUtil.getString(R.string.broadcast_private_rejected));
                }
                mediaStreamHandler.mediaCallActivity.closeMediaActivity();
            }
        }

    }

    /**
     * Any mtype other than the four handled here is ignored.
     */
    public void onMessage(JSONObject message) throws Exception{
        if("createAnswer".equals(message.getString("mtype")) || "createOffer".equals(message.getString("mtype")) ||
                "onicecandidate".equals(message.getString("mtype"))){
            onPeerSignal(message);
        }else if("mediaCall".equals(message.getString("mtype"))){
            onMediaCallSignal(message);
        }
    }

    /**
     * With the call screen on the stack, this brings the screen forward if it is paused and starts
     * an offer as initiator. Otherwise it loads the caller's light profile, and onPostExecute
     * opens the screen.
     */
    public void onCallRequest() throws Exception{
        MediaCallActivity mediaCallActivity = (MediaCallActivity)ActivityStateManager.getInstance().getActivityFromStack(MediaCallActivity.class);
        if(mediaCallActivity != null){
            if(mediaCallActivity.isPaused()){
                ActivityUtil.getInstance().gotoMediaCallActivity(null, mediaTypeRequest.get("video") ? CALL_REQUESTED_VIDEO : CALL_REQUESTED_AUDIO, false);
            }
            if(peerConnectionClient != null) {
                peerConnectionClient.setInitiator(true);
                peerConnectionClient.createOffer();
            }
        }else{
            // Captured because `this` inside the Runnable would refer to the Runnable.
            final MediaClientSocket _self = this;
            ActivityUtil.getInstance().getMainActivity().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    try {
                        ActivityUtil.getInstance().getMainActivity().getDelegator().getClient()
                            .startAsyncRemoteCall(_self, RemoteActionTypes.LOAD_PROFILE_LIGHT, String.valueOf(personId));
                    } catch (Throwable e) {
                        ExceptionHandler.getInstance().handle(e);
                    }
                }

            });
        }
    }

    /**
     * Opens the call screen with an answered status and a Person that carries only the id. It then
     * creates an offer as initiator and stops the client's media player if one exists.
     */
    public void onCallAnswered() throws Exception{
        if(mediaTypeRequest != null && mediaTypeRequest.get("video") != null) {
            Person person = new Person();
            person.setId(personId);
            ActivityUtil.getInstance().gotoMediaCallActivity(person, mediaTypeRequest.get("video") ? CALL_ANSWERED_VIDEO : CALL_ANSWERED_AUDIO, true);
            if(peerConnectionClient != null) {
                peerConnectionClient.setInitiator(true);
                peerConnectionClient.createOffer();
                if(peerConnectionClient.getMediaPlayer() != null){
                    peerConnectionClient.getMediaPlayer().stop();
                }
            }
        }
    }

    public void onCallEnded() throws Exception{
        if(isSendCloseEventToPeer()){
            JSONObject json = new JSONObject();
            json.put("mtype", "mediaCall");
            json.put("targetUserId", String.valueOf(personId));
            json.put("callStatus", CALL_ENDED);

            webSocket.sendMessage(json, false);
        }
    }

    /**
     * callMode is sent unchanged as the status. Setting personId first means later offers and
     * candidates go to the same user.
     */
    public void requestCall(Long peopleId, String callMode) throws Exception{
        this.personId = peopleId;
        JSONObject json = new JSONObject();
        json.put("mtype", "mediaCall");
        json.put("targetUserId", String.valueOf(personId));
        json.put("callStatus", callMode);

        webSocket.sendMessage(json, false);
    }

    /**
     * Together with sendAnswerSdp, builds the shape that onPeerSignal parses: an mtype plus a
     * nested {type, sdp} object under offerSDP or answerSDP.
     */
    public void sendOfferSdp(SessionDescription sdp) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject jsonSdp = new JSONObject();
        jsonSdp.put("type", "offer");
        jsonSdp.put("sdp", sdp.description);

        json.put("mtype", "createOffer");
        json.put("targetUserId", String.valueOf(personId));
        json.put("offerSDP", jsonSdp);
        webSocket.sendMessage(json, false);
    }

    public void sendAnswerSdp(SessionDescription sdp) throws Exception{
        JSONObject json = new JSONObject();
        JSONObject jsonSdp = new JSONObject();
        jsonSdp.put("type", "answer");
        jsonSdp.put("sdp", sdp.description);

        json.put("mtype", "createAnswer");
        json.put("targetUserId", String.valueOf(personId));
        json.put("answerSDP", jsonSdp);
        webSocket.sendMessage(json, false);
    }

    /**
     * The field names match what onPeerSignal reads on the other side: sdpMid, sdpMLineIndex and
     * candidate.
     */
    public void sendLocalIceCandidate(IceCandidate candidate) throws Exception {
        JSONObject json = new JSONObject();
        JSONObject jsonCandidate = new JSONObject();
        jsonCandidate.put("type", "candidate");
        jsonCandidate.put("sdpMLineIndex", candidate.sdpMLineIndex);
        jsonCandidate.put("sdpMid", candidate.sdpMid);
        jsonCandidate.put("candidate", candidate.sdp);

        json.put("mtype", "onicecandidate");
        json.put("targetUserId", String.valueOf(personId));
        json.put("candidate", jsonCandidate);

        webSocket.sendMessage(json, false);
    }

    @Override
    public void onLocalDescription(SessionDescription sdp) {
        try{
            if (peerConnectionClient != null) {
                if (peerConnectionClient.isInitiator()) {
                    sendOfferSdp(sdp);
                } else {
                    sendAnswerSdp(sdp);
                }
            }
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        try{
            sendLocalIceCandidate(candidate);
        }
        catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    @Override
    public void onIceConnected() {
        // The flag is set before notifying the handler, so a CAE processed afterwards closes
        // without the rejection toast.
        mIceConnected = true;
        this.mediaStreamHandler.doOnConnectionChange(true);
    }

    @Override
    public void onIceDisconnected() {
        mIceConnected = false;
        // Clearing the stream flag alongside ICE keeps both in step after a drop.
        mStreamAdded = false;
        this.mediaStreamHandler.doOnConnectionChange(false);
    }

    @Override
    public void onIceFailed() {
        mIceConnected = false;
        mStreamAdded = false;
        this.mediaStreamHandler.doOnConnectionChange(false);
    }

    @Override
    public void onAddStream(MediaStream stream) {
        mStreamAdded = true;
    }

	@Override
	public void onPeerConnectionError(String description) {
		mediaStreamHandler.mediaCallActivity.showToast(description);
	}

    private void onChannelError(String description) {
    }

    private void onChannelClose(String description) {
        mIceConnected = false;
        mStreamAdded = false;
    }

    /**
     * A non-initiator answers right after applying the remote offer. Its local description then
     * returns through onLocalDescription and goes out as an answer.
     */
    private void onRemoteDescription(SessionDescription sdp) throws Exception {
        if (peerConnectionClient != null) {
            peerConnectionClient.setRemoteDescription(sdp);
            if (!peerConnectionClient.isInitiator()) {
                peerConnectionClient.createAnswer();
            }
        }
    }

    private void onRemoteIceCandidate(IceCandidate candidate) throws Exception {
        if (peerConnectionClient != null) {
            peerConnectionClient.addRemoteIceCandidate(candidate);
        }
    }

    private static void abortUnless(boolean condition, String msg) {
        if (!condition) {
            throw new RuntimeException(msg);
        }
    }

    @Override
    public String onPreExecute(MainActivity context, int actionType, Object... params) throws Exception {
        if(actionType == RemoteActionTypes.LOAD_PROFILE_LIGHT){
            return StringUtil.getString(R.string.server_profile_loadlight) + "?profileId=" + params[0];
        }
        return null;
    }

    @Override
    public void onPostExecute(MainActivity context, int actionType, RemoteResult result) throws Exception {
        if(actionType == RemoteActionTypes.LOAD_PROFILE_LIGHT) {
            if (result.isSuccessful()) {
                // Only the first profile is used, so toPeople must return at least one element.
                // The call screen opens with a requested status.
                Person[] p = JSONToModel.getInstance().toPeople(result.getJson());
                // A null first profile, or a request map with no "video" entry, skips opening the
                // screen.
                if(p[0] != null && mediaTypeRequest.get("video") != null){
                    ActivityUtil.getInstance().gotoMediaCallActivity(p[0], mediaTypeRequest.get("video") ? CALL_REQUESTED_VIDEO : CALL_REQUESTED_AUDIO, false);
                }
            }
        }
    }

}
