/*
 * Starts a CallSession for one participant's stream. The stream name is the participant's id,
 * substituted for "#streamname" in the stream URL: id 42 turns "live/#streamname" into "live/42".
 * The CallCounters request also carries the call id and the device's stream path for that id. The
 * GameHelper becomes the session handle, so AnswerHandler hands it the server's SDP answer. The
 * peer connection is created before the first offer, and the lambda given to CallSession creates a
 * new offer on this same session whenever it is invoked.
 */
package app.call2;

import app.base2.SessionState;
import app.broadcast.GameHelper;
import app.chat.image2.CallCounters;
import app.storage.ImageLoader;
import com.mobile.eris.model.Participant;

public final class StreamSession {
    public CallSession peer;
    public String streamName;
    public boolean flag;
    public String label;
    public Object payload;
    
    public final void start(final Participant participant, final GameHelper gameHelper) {
        this.peer = new CallSession(() -> this.peer.createOffer());
        this.streamName = String.valueOf(participant.getId());
        final CallCounters callStateImpl = new CallCounters();
        callStateImpl.remoteName = participant.getStreamUrl().replace("#streamname", this.streamName);
        callStateImpl.callId = participant.getCallId();
        callStateImpl.remoteLabel = SessionState.DEFAULT.settings.getDevice().getStreamPath(String.valueOf(participant.getId()));
        this.peer.callRequest = callStateImpl;
        this.peer.sessionHandle = gameHelper;
        this.peer.createPeerConnection();
        this.peer.createOffer();
    }
}
