/*
 * Async result callback whose kind picks the action on success. Kind 0 copies flag into the
 * running field of the StatsCollector that owns the ImageLoader target. Any other kind, when flag
 * is set, refreshes a BroadcastBattleView's score from the VersusSession target. Failures take no
 * action.
 */
package app.call2;

import app.base2.AsyncCallback;
import app.broadcast.BroadcastBattleView;
import app.broadcast.MatchState;
import app.storage.ImageLoader;
import app.util.CrashReporter;
import app.util.VersusSession;

public final class EventCallback implements AsyncCallback {
    public final int kind;
    public final boolean flag;
    public final Object target;

    public EventCallback(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    private void notifyEvent(Object... args) {
    }

    private void notifyStatus(Object... args) {
    }

    public void onFailed(Object... args) {
        int i = this.kind;
    }

    public void onSuccesfull(Object... args) {
        switch (this.kind) {
            // Target must be an ImageLoader whose owner is a StatsCollector, otherwise the cast
            // throws out of this method.
            case 0:
                ((StatsCollector) ((ImageLoader) this.target).owner).running = this.flag;
                return;
            default:
                // Errors from the casts or the score update are reported, not thrown.
                try {
                    if (this.flag) {
                        VersusSession versusSession = (VersusSession) this.target;
                        ((BroadcastBattleView) versusSession.view).updateBattleScore((MatchState) versusSession.session);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }
}
