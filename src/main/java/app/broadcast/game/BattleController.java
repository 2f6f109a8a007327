package app.broadcast.game;

import app.base2.AsyncCallback;
import app.broadcast2.BroadcastController;
import app.util.CrashReporter;
import game.board.BoardSnapshot;

/**
 * What follows once a viewer's panel of a new round is on the broadcast screen (mode 0 the block
 * game, 1 the candy game): the block round's board starts (the candy board has started as it went
 * on the screen, UiTask 11).
 */
public final class BattleController implements AsyncCallback {
    public final BroadcastController presenter;
    public final BoardSnapshot result;
    public final int mode;

    public BattleController(BroadcastController presenter, BoardSnapshot result, int mode) {
        this.presenter = presenter;
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onSuccesfull(Object... args) {
        GameBroadcastController game = (GameBroadcastController) presenter.extra;
        try {
            if (mode == 0) {
                game.dialogHolder.getBoardHolder().beginRound(true);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onFailed(Object... args) {
    }
}
