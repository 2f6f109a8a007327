package app.broadcast.conference;

/** What holds the state of the broadcast's multi-seat room (ConferenceManager). */
public interface BroadcastStateHolder {
}
