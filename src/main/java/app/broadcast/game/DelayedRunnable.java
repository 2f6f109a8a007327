package app.broadcast.game;

import app.util.CrashReporter;

/**
 * Word game steps that wait for the panel's layout: 0 places the host's new panel, 1 starts the
 * round's clocks (the letters' clock when automatic letters are on, a puzzle's waiting time),
 * 2 marks the bought letters once a viewer's board is drawn.
 */
public final class DelayedRunnable implements Runnable {
    public final WordGameController game;
    public final int kind;

    public DelayedRunnable(WordGameController game, int kind) {
        this.game = game;
        this.kind = kind;
    }

    @Override
    public void run() {
        WordGameController game = this.game;
        try {
            if (game.rootLayout == null || game.gameState == null) {
                return;
            }
            if (kind == 0) {
                game.layoutPanel();
            } else if (kind == 1) {
                if (game.gameState.solved) {
                    game.startTurnTimer();
                }
                if (game.gameMode.loaded && game.gameState.countdown > 0 && game.pauseTimer == null) {
                    game.pauseTimer = new WordGameTimer(game, game.gameState.countdown * 1000L, 0);
                    game.pauseTimer.start();
                }
            } else {
                game.refreshBoughtLetters();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
