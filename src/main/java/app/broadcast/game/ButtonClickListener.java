/*
 * Routes a tap by its action code: 0 dismisses the puzzle dialog, 1 submits the answer with true,
 * and any other code shows the solution using the answer stored in the game state.
 */
package app.broadcast.game;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {
    public final int action;
    public final EmojiPuzzle screen;

    public ButtonClickListener(EmojiPuzzle ep, int mode) {
        this.action = mode;
        this.screen = ep;
    }
    
    @Override
    public final void onClick(View c) {
        switch (action) {
            case 0:
                screen.dialog.dismiss();
                break;
            case 1:
                screen.submitAnswer(true);
                break;
            default:
                screen.showSolution(screen.gameState.gameState.answer, true);
                break;
        }
    }

}
