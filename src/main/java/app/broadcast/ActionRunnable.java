package app.broadcast;

import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.VersusSession;

/**
 * Runs one of two {@link VersusSession} actions, chosen by the mode:
 * a score update or a versus update through the session's controller.
 */
public final class ActionRunnable implements Runnable {

    /** Session the action works on. */
    public final VersusSession target;
    public final int mode;

    /**
     * @param target session the action works on
     * @param mode   action selector
     */
    public ActionRunnable(VersusSession target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Mode 0 updates the scores; any other value sends a versus update.
        switch (mode) {
            case 0: tickBattle();          break;
            default: sendVsUpdate(); break;
        }
    }

    /** Sends a versus update through the session's controller. */
    private void sendVsUpdate() {
        // Errors are reported rather than thrown, so the runnable never throws.
        try {
            VersusSession session = target;
            ((CallbackTask) session.helper).sendVsUpdate(null, null, 0);
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    /** Updates the battle scores. */
    private void tickBattle() {
        try {
            VersusSession session = target;
            VersusSession.settleBattle(session);
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

}
