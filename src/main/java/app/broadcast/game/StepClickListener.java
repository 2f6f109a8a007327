package app.broadcast.game;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.broadcast.GameHelper;
import app.chat.image.LocalPhotoPicker;
import app.dialogs.DialogManager;
import app.util.CrashReporter;

/**
 * The word game's buttons; kind says which. In the host's definition dialog: 0 cancel, 1 an
 * archived question, 2 a photo from the puzzle photos, 10 a tap beside the fields (the keyboard
 * goes). On the game panel, for the host: 3 opens a letter, 4 switches the automatic letters
 * on or off, 5 edits the game, 9 shows a puzzle's solution; for a viewer: 7 opens the puzzle,
 * 8 writes an answer; 6 shows the whole question.
 */
public final class StepClickListener implements View.OnClickListener {
    public final WordGameController game;
    public final int kind;

    public StepClickListener(WordGameController game, int kind) {
        this.game = game;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        WordGameController game = this.game;
        try {
            switch (kind) {
                case 0:
                    game.confirmDialog.dismiss();
                    return;
                case 1:
                    WordGameController.showArchiveDialog(game, game.questionEditText, game.answerEditText);
                    return;
                case 2: {
                    game.gameMode.fileCache.ensureGameHelper();
                    LocalPhotoPicker picker = (LocalPhotoPicker) game.gameMode.fileCache.helper;
                    picker.listener = new GameHelper(game, 25);
                    picker.tryShowPhotos(false);
                    return;
                }
                case 3:
                    game.autoRevealLetter(false);
                    game.sendUpdateGame();
                    return;
                case 4:
                    game.gameState.solved = !game.gameState.solved;
                    if (game.gameState.solved) {
                        game.startTurnTimer();
                    } else {
                        game.cancelTurnTimer();
                    }
                    game.updateTimerAndAuto();
                    game.sendUpdateGame();
                    return;
                case 5:
                    game.showDefinitionDialog(game.gameMode.loaded);
                    return;
                case 6:
                    DialogManager.showInfoDialog(game.gameState.question);
                    return;
                case 7:
                    game.gameMode.refreshPuzzle();
                    return;
                case 8:
                    WordGameController.showAnswerDialog(game);
                    return;
                case 9:
                    game.gameMode.showSolution(null, true);
                    return;
                default:
                    ((InputMethodManager) game.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
