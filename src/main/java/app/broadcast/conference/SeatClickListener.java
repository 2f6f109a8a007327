package app.broadcast.conference;

import android.view.View;

/** The conference host's tools: kind 0 opens the seat-count dialog, kind 1 ends the conference. */
public final class SeatClickListener implements View.OnClickListener {
    public final ConferenceManager manager;
    public final int kind;

    public SeatClickListener(ConferenceManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 0) {
            manager.showSeatDialog(true);
        } else {
            manager.hideConferenceView(false);
        }
    }
}
