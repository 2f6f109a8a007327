/*
 * Reconnects the session's connection whenever it runs; PlayerSession schedules it 2000 ms after a
 * first packet.
 */
package app.player;

public final class RestartTask implements Runnable
{
    public final PlayerSession session;
    
    public RestartTask(final PlayerSession session) {
        this.session = session;
    }
    
    @Override
    public final void run() {
        this.session.connection.reconnect.listener.reconnect();
    }
}
