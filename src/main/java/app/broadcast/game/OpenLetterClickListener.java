/*
 * Confirms an open-letter dialog choice: it dismisses the dialog, plays a sound and reveals a
 * letter. In loaded mode the index is recorded and position 0 is revealed; otherwise the chosen
 * letter is revealed and copied into the masked letters, and the answer is rebuilt from them. The
 * game ends when the input matches the answer, ignoring case, and the game state is always sent
 * afterwards.
 */
package app.broadcast.game;

import android.content.DialogInterface;

import app.util.CrashReporter;

public final class OpenLetterClickListener implements DialogInterface.OnClickListener {
    public final BroadcastWordGame owner;
    public final int index;

    public OpenLetterClickListener(BroadcastWordGame owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            owner.playSound("openletter", 9993);

            if (owner.gameMode.loaded) {
                owner.gameMode.addAnswerIndex(index);
                int finalIndex = 0;
                owner.revealLetterAt(finalIndex, (String) owner.gameState.letters.get(finalIndex), false);
            } else {
                int finalIndex = index;
                owner.revealLetterAt(finalIndex, (String) owner.gameState.letters.get(finalIndex), false);
                owner.gameState.maskedLetters.set(finalIndex, (String) owner.gameState.letters.get(finalIndex));
                owner.gameState.answer = BroadcastWordGame.joinMasked(owner.gameState.letters,
                        owner.gameState.maskedLetters);
            }

            if (owner.gameState.input.equalsIgnoreCase(owner.gameState.answer)) {
                owner.endGame(false);
            }
            ((WordGameController) owner).sendUpdateGame();
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
