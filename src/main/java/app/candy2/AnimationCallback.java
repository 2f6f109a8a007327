package app.candy2;

import app.util.CrashReporter;
import app.util.DateUtils;

/**
 * The steps of a player's candy game that run on the main thread. Kind 1 (a new game): the board
 * is built from the game's candies and the time shows. Kind 0 (the game ended): the player's last
 * board and score go out to the others.
 */
public final class AnimationCallback implements Runnable {
    public final CandyGameController controller;
    public final int kind;

    public AnimationCallback(CandyGameController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        BroadcastController broadcast = controller.broadcast;
        try {
            if (kind == 1) {
                broadcast.gameBoard.resetState();
                if (controller.timeView != null) {
                    controller.timeView.setText(DateUtils.formatDuration(broadcast.gameState.bonusAmount));
                }
            } else if (controller.gameState != null) {
                broadcast.candyTheme.sendAction(controller.gameState, true, 0);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
