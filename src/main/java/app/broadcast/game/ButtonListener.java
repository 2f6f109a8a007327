package app.broadcast.game;

import android.view.View;

import app.util.CrashReporter;

/**
 * The buttons of a block or candy game's panel on the broadcast screen. For the host: 0 the
 * game's options, 1 automatic new rounds on or off, 2 a new round now. For everyone: 3 the play
 * link, a viewer's own board (the host gets the game's definition again).
 */
public final class ButtonListener implements View.OnClickListener {
    public final WordGamePanel panel;
    public final int kind;

    public ButtonListener(WordGamePanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        GameBroadcastController game = panel.game;
        try {
            switch (kind) {
                case 0:
                    if (game.isJBlockGame()) {
                        game.dialogHolder.getJBlockOptions().showOptionsDialog();
                    } else if (game.isCandyGame()) {
                        game.candyDialogHolder.getMainController().layoutHolder.showConfigDialog();
                    }
                    return;
                case 1:
                    if (game.isJBlockGame()) {
                        BroadcastJBlockOptions.settings.visible = !BroadcastJBlockOptions.settings.visible;
                    } else if (game.isCandyGame()) {
                        app.candy2.CandyConfig config = game.candyDialogHolder.getMainController().layoutHolder.autoRestartConfig;
                        config.enabled = !config.enabled;
                    }
                    view.setAlpha(panel.game.currentGame.cache.isEnabled() ? 1f : 0.5f);
                    return;
                case 2:
                    game.restartGame();
                    return;
                default:
                    if (game.active) {
                        game.showGameDialog(game.layoutModeratorList);
                    } else if (game.isJBlockGame()) {
                        game.dialogHolder.getPresenter().show();
                    } else if (game.isCandyGame()) {
                        game.candyDialogHolder.getPreviewController().overlay.showGameDialog();
                    }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
