package app.call;

/**
 * Receives the result of a media request
 */
public interface MediaStateListener {
    /**
     * Receives true when the request succeeded and false when it did not.
     */
    void onMediaState(boolean downloading);
}
