/*
 * Deferred task that commits a swipe and its item list on a CandyGameState through the given
 * GameHelper. If the commit throws, that same move is cancelled before the exception is reported.
 */
package app.game;

import app.broadcast.GameHelper;
import app.call2.SwipeMove;
import app.util.CrashReporter;

import java.util.ArrayList;

public final class CandyCommitRunnable implements PendingTask {

    public final CandyGameState owner;
    public final GameHelper move;
    public final SwipeMove swipe;

    /**
     * Raw list passed unchanged to commitMove.
     */
    public final ArrayList items;

    public CandyCommitRunnable(final CandyGameState owner, final SwipeMove swipe, final ArrayList items,
                              final GameHelper move) {
        this.owner = owner;
        this.swipe = swipe;
        this.items = items;
        this.move = move;
    }

    @Override
    public final void execute() {
        final GameHelper move = this.move;
        final CandyGameState owner = this.owner;
        try {
            owner.commitMove(this.swipe, this.items, move);
        } catch (Exception e) {
            owner.cancelMove(move);
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
