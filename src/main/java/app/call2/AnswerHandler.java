/*
 * Handles the server's reply to a session description that was sent. A reply with an "sdp" field
 * goes either to a pending session handle or back into the call session through handleSdpResult.
 * No reply, or a reply without that field, makes the session's reconnect retry. While the session
 * says it should wait for a retry, replies are ignored.
 */
package app.call2;

import app.broadcast.GameHelper;
import app.chat.image2.CallCounters;
import app.chat.image2.CallState;
import app.util.CrashReporter;

import org.json.JSONObject;
import org.webrtc.SessionDescription;

public final class AnswerHandler implements ResponseListener
{
    public final CallSession connection;
    public final SdpHandler observer;
    public final SessionDescription.Type type;
    /**
     * Call state for this exchange; only when it is a CallCounters is the reply's "sessionid"
     * passed on as well.
     */
    public final CallState config;
    
    public AnswerHandler(final SdpHandler observer, final CallSession connection, final CallState config, final SessionDescription.Type type) {
        this.connection = connection;
        this.observer = observer;
        this.type = type;
        this.config = config;
    }
    
    @Override
    public final void onNoResponse() {
        // Getting no reply at all is treated like a reply without sdp: the session's reconnect
        // retries.
        this.connection.reconnect.retry();
    }
    
    @Override
    public final void onResponse(final JSONObject jsonObject) {
        final CallSession connection = this.connection;
        try {
            // While the session is waiting for a retry, the reply is dropped entirely and
            // audioOnly is left as it was.
            if (!connection.shouldWaitForRetry()) {
                if (!jsonObject.isNull("sdp")) {
                    final GameHelper sessionHandle = connection.sessionHandle;
                    String string = null;
                    // A pending session handle gets the raw SDP string once and is then cleared,
                    // so the next reply takes the normal path.
                    if (sessionHandle != null) {
                        connection.sessionHandle.signalResult(jsonObject.getString("sdp"));
                        connection.sessionHandle = null;
                    }
                    else {
                        final SdpHandler observer = this.observer;
                        final String string2 = jsonObject.getString("sdp");
                        final SessionDescription.Type type = this.type;
                        // For any other call state the session id passed on stays null. getString
                        // throws when the field is absent, and that lands in the catch below.
                        if (this.config instanceof CallCounters) {
                            string = jsonObject.getString("sessionid");
                        }
                        connection.handleSdpResult(observer, string2, type, string);
                    }
                }
                else {
                    connection.reconnect.retry();
                }
                // Reset after both the handled branch and the retry branch.
                connection.audioOnly = false;
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
