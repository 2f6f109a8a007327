package app.call2;

import app.base2.SessionState;
import app.broadcast.GameHelper;
import app.signal.CallStateImpl;
import app.storage.ImageLoader;
import com.mobile.eris.model.Participant;

public final class StreamSession {
    public CallSession peer;
    public String streamName;
    public boolean flag;
    public String label;
    public Object payload;
    
    /**
     * Builds the call request from the participant and starts negotiation at once. The
     * "#streamname" placeholder in the stream URL becomes the participant id.
     */
    public final void start(final Participant participant, final GameHelper gameHelper) {
        this.peer = new CallSession(new ImageLoader(this, 26));
        this.streamName = participant.getId();
        final CallStateImpl callStateImpl = new CallStateImpl();
        callStateImpl.remoteName = participant.getStreamUrl().replace("#streamname", this.streamName);
        callStateImpl.callId = participant.getCallId();
        callStateImpl.remoteLabel = SessionState.DEFAULT.settings.getDevice().getStreamKey(participant.getId());
        this.peer.callRequest = callStateImpl;
        // With a sessionHandle set, the first SDP answer is passed to its signalResult instead of
        // being applied (see AnswerHandler).
        this.peer.sessionHandle = gameHelper;
        this.peer.createPeerConnection();
        this.peer.createOffer();
    }
}
