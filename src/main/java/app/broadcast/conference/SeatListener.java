/*
 * Handles conference-grid clicks and touches by kind. Four public constructors fill only the field
 * their kind reads (user, seat or detector) and leave the rest null. Clicks branch on kind and
 * report any exception. Touches feed the zoom gesture detector (kind 4) or spot a double press on
 * a seat (kind 3), keeping the last press time in lastDown.
 */
package app.broadcast.conference;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.eris.model.Participant;

import app.util.CrashReporter;

/**
 * The conference grid's listeners. Kind 0: a seat's mic icon (mute or unmute it); 1: the seat's
 * name (the viewer card); 2: its host label (the broadcaster's card); 3: a seat touched twice in a
 * row (its video in the zoom window); 4: the zoom window's gestures; 5: an empty seat (a viewer
 * asks to join on camera); 6: the zoom window's close button.
 */
public final class SeatListener implements View.OnClickListener, View.OnTouchListener {
    public final ConferenceGridController grid;
    public final Participant user;
    public final ParticipantView seat;
    public final GestureDetector detector;
    public final int kind;
    /**
     * Time in ms of this seat's previous ACTION_DOWN; 0 means no press is pending, so the next
     * press cannot pair with an old one.
     */
    private long lastDown;

    public SeatListener(ConferenceGridController grid, Participant user, int kind) {
        this(grid, user, null, null, kind);
    }

    public SeatListener(ConferenceGridController grid, ParticipantView seat) {
        this(grid, null, seat, null, 3);
    }

    public SeatListener(ConferenceGridController grid, GestureDetector detector) {
        this(grid, null, null, detector, 4);
    }

    public SeatListener(ConferenceGridController grid, int kind) {
        this(grid, null, null, null, kind);
    }

    private SeatListener(ConferenceGridController grid, Participant user, ParticipantView seat, GestureDetector detector, int kind) {
        this.grid = grid;
        this.user = user;
        this.seat = seat;
        this.detector = detector;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (kind) {
                case 0:
                    grid.toggleMic(user);
                    return;
                case 1:
                    if (user.getBooking() != null) {
                        grid.session.showProfileView(user.getBooking());
                    }
                    return;
                case 2:
                    if (grid.session.broadcast.getBroadcaster() != null) {
                        grid.session.showProfileView(grid.session.broadcast.getBroadcaster());
                    }
                    return;
                case 5:
                    if (!grid.isHost) {
                        grid.session.requestCamera(true);
                    }
                    return;
                // Every kind not handled above, 6 among them, lands here and closes the zoom
                // window if it is showing.
                default:
                    if (grid.zoomDialog != null && grid.zoomDialog.isShowing()) {
                        grid.zoomDialog.dismiss();
                    }
            }
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (kind == 4) {
            return detector.onTouchEvent(event);
        }
        if (kind == 3 && event.getAction() == MotionEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            // Presses at 1000 and 1350 ms are 350 ms apart, under 400, so the zoom opens; a gap of
            // 400 or more only records the new time. A seat with no state or model never zooms.
            if (now - lastDown < 400 && seat.state != null && seat.state.model != null) {
                grid.showZoom(seat.state.model, seat.cell);
                // Reset so a third quick press starts a new pair instead of opening the zoom
                // again.
                lastDown = 0;
                return true;
            }
            lastDown = now;
        }
        // false leaves the event unconsumed, so the view still handles it as usual.
        return false;
    }
}
