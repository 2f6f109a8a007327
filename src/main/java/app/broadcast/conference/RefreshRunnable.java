package app.broadcast.conference;

import app.util.CrashReporter;

/**
 * Kind 0: the conference view is attached, so the seat grid is laid out. Kind 1: the host tells
 * the viewers the conference state (after it ended).
 */
public final class RefreshRunnable implements Runnable {
    public final ConferenceManager manager;
    public final int kind;

    public RefreshRunnable(ConferenceManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            if (kind == 0) {
                if (manager.seatsAdapter != null) {
                    manager.seatsAdapter.relayoutGrid();
                }
            } else {
                manager.sendSeatsState();
            }
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }
}
