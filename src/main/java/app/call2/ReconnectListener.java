/*
 * Implemented by a call owner; ResponseCallback calls reconnect when a reconnect signaling request
 * answers.
 */
package app.call2;

public interface ReconnectListener {
    void reconnect();
}
