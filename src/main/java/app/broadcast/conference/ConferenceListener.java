/*
 * Declares a callback that reports whether a conference is loading.
 */
package app.broadcast.conference;

import app.base2.AsyncCallback;

public interface ConferenceListener {
    void onConferenceEvent(boolean conferenceLoading, AsyncCallback listener);
}
