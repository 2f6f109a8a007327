/*
 * Runnable posted by PuzzleQueueManager: mode 0 polls winner queue 1, and any other mode starts
 * the next round. Errors in either mode are reported instead of being thrown.
 */
package app.broadcast.game;

import app.broadcast.GameHelper;
import app.candy2.BroadcastCandyDialog;
import app.util.CrashReporter;

public final class ScheduledTask implements Runnable {
    
    public final int mode;
    public final PuzzleQueueManager manager;
    
    public ScheduledTask(PuzzleQueueManager pm, int i) {
        mode = i;
        manager = pm;  
    } 
    
    /**
     * Restarts only when the game is affordable, its request is active and auto-restart is
     * enabled. A block game draws new words only when settings.placed is set, while a candy game
     * without the repeat flag moves to the next level and rebuilds its board. resetSession runs in
     * both cases.
     */
    private void enterRoundWinners() { // task 1
        try {
            if (manager.controller.currentGame.canAfford()) {
                BaseRequest request = manager.controller.currentGame.getStats();
                if (request.active && manager.isEnabled()) {
                    if (manager.controller.isJBlockGame()) {
                        if (BroadcastJBlockOptions.settings.placed) {
                            BoardSettings gameState = (BoardSettings) request;
                            gameState.words = manager.controller.dialogHolder.getBoardHolder().randomBlockList(gameState.rows);
                        }
                    } else if (manager.controller.isCandyGame() && !manager.controller.candyDialogHolder.getMainController().layoutHolder.autoRestartConfig.repeat) {
                        BroadcastCandyDialog candyDialog = manager.controller.candyDialogHolder.getMainController().layoutHolder;
                        candyDialog.moveLevel(true);
                        candyDialog.buildCandyBoard();
                    }

                    manager.controller.resetSession();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
    
    /**
     * Polls queue 1 with a 5000 ms throttle and leaves the in-progress flag as it is, so the next
     * winner is handed out only after the previous one has finished or more than 5 s have passed.
     */
    private void pollQueue() { // task 0
        try {
            manager.pollQueue(1, false, 5000, new GameHelper(this, 20));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        } 
    }
    @Override
    public void run() {
        switch (mode) {
            case 0:
                pollQueue();
                return;
            default:
                enterRoundWinners();
                return;
        }
    }
}
