/*
 * Forwards an RTP receiver's first-packet event to the session listener reached through its
 * PeerObserver; any Throwable is reported rather than passed back to the caller.
 */
package app.call2;

import app.util.CrashReporter;

import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpReceiver;

public final class ReceiverObserver implements RtpReceiver.Observer
{
    public final PeerObserver holder;
    
    public ReceiverObserver(final PeerObserver holder) {
        this.holder = holder;
    }
    
    @Override
    public final void onFirstPacketReceived(final MediaStreamTrack.MediaType mediaType) {
        try {
            this.holder.session.listener.onFirstPacketReceived(mediaType);
        }
        catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }
}
