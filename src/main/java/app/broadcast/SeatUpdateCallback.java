package app.broadcast;

import android.view.ViewGroup;

import com.mobile.eris.model.Participant;

/**
 * A participant's seat changed (CallbackDispatcher kind 16): its seat is updated, then every other
 * seat of the page holding the same participant under another session, then the page. No seat page
 * of the tree hands one in yet.
 */
public abstract class SeatUpdateCallback {
    public Participant participant;
    public Page page;

    public abstract void updateSeat(Participant participant);

    /** The seats' page: its seat views (each tagged with a SeatTag) and its redraw. */
    public abstract static class Page {
        public ViewGroup seatContainer;

        public abstract void refresh(boolean full);
    }
}
