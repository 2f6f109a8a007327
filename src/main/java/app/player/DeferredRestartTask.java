/*
 * Runs after an audio first packet and reconnects the session only if no video packet has arrived
 * by then.
 */
package app.player;

public final class DeferredRestartTask implements Runnable
{
    public final PlayerSession session;
    
    public DeferredRestartTask(final PlayerSession session) {
        this.session = session;
    }
    
    @Override
    public final void run() {
        if (!this.session.videoPacketReceived) {
            this.session.connection.reconnect.listener.reconnect();
        }
    }
}
