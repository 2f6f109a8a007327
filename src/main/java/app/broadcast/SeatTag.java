package app.broadcast;

import com.mobile.eris.model.Participant;

/** The tag of a seat view: the participant sitting there (CallbackDispatcher kind 16 finds a participant's other seats by it). */
public final class SeatTag {
    public Participant participant;
}
