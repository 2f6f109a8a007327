package app.broadcast;

import android.os.CountDownTimer;
import android.widget.Toast;

import app.util.CrashReporter;
import app.util.VersusSession;

/**
 * Countdown with one-second ticks: either shows the remaining seconds of a
 * {@link VersusSession} and updates its scores when it runs out, or keeps a toast
 * shown until the time is over.
 */
public final class ExpiryTimer extends CountDownTimer {

    public final int mode;

    /** The session (mode 0) or the toast (mode 1). */
    public final Object target;

    /**
     * @param target session whose countdown is shown
     * @param millis total countdown duration in milliseconds
     */
    public ExpiryTimer(VersusSession target, long millis) {
        // Ticks every 1000 ms.
        super(millis, 1000L);
        this.mode = 0;
        this.target = target;
    }

    /**
     * Constructor for toast mode.
     * @param millis total countdown duration in milliseconds
     * @param toast  toast shown on each tick and hidden when the timer finishes
     */
    public ExpiryTimer(long millis, Toast toast) {
        super(millis, 1000L);
        this.mode = 1;
        this.target = toast;
    }

    @Override public void onFinish() {
        // Mode 0 updates the scores when time runs out; mode 1 cancels the toast.
        switch (mode) {
            case 0: handleAutoAdvance(); break;
            default: handleHideToast(); break;
        }
    }

    /** Hides the toast when its countdown finishes. */
    private void handleHideToast() {
        try {
            Toast toast = (Toast) target;
            toast.cancel();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
        }
    }

    /** Updates the session scores when the countdown finishes. */
    private void handleAutoAdvance() {
        try {
            VersusSession.settleBattle((VersusSession) target);
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    @Override public void onTick(long millisUntilFinished) {
        switch (mode) {
            // The cast binds before the division and the result truncates, so 9400 ms shows 9 and
            // 999 ms shows 0.
            case 0: updateCountdown((int) millisUntilFinished / 1000); break;
            default: handleShowToast(); break;
        }
    }

    /** Shows the toast on each countdown tick. */
    private void handleShowToast() {
        try {
            Toast toast = (Toast) target;
            // Showing again on every tick keeps the toast up past its own duration until onFinish
            // cancels it.
            toast.show();
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
        }
    }

    /** Stores the remaining seconds in the session state and shows them. */
    private void updateCountdown(int seconds) {
        try {
            VersusSession session = (VersusSession) target;
            if (session.view instanceof MatchState) ((MatchState) session.view).time = seconds;
            ((BroadcastBattleView) session.iChatHelper).updateCountdown(seconds);
        } catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }
}
