package app.broadcast.conference;

import app.base2.Callback2;

public interface ConferenceListener {
    void onConferenceEvent(boolean conferenceLoading, Callback2 listener);
}
