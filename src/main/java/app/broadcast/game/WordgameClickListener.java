/*
 * Handles taps in the word game by mode: mode 0 reveals a letter for a tile, and any other mode
 * flips the stored touch-hint position and shows the hint again.
 */
package app.broadcast.game;

import android.view.View;
import android.widget.ImageView;

import app.storage.ImageLoader;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.eris.activity.MainActivity;

public final class WordgameClickListener implements View.OnClickListener {
    public final int mode;
    public final EmojiPuzzle owner;
    public final ImageView view;

    public WordgameClickListener(EmojiPuzzle owner, ImageView view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        switch (mode) {
            case 0:
                try {
                    Object object = clicked.getTag();
                    // A letter is revealed only when the tapped view has a tag, microphoneOn is
                    // set and the game is not over. The letter index comes from this listener's
                    // own view, read under tagKey.
                    if (object != null && owner.gameState.microphoneOn && !owner.gameState.isGameOver()) {
                        owner.gameState.confirmRevealLetter((Integer) view.getTag(owner.tagKey.intValue()));
                    }
                    // Checked again after the reveal, so a reveal that ends the game shows the
                    // solution on the same tap.
                    if (owner.gameState.isGameOver()) {
                        owner.showSolution(null, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                try {
                    ImageLoader store = (ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).appState.preferences;
                    // Anything other than "true", including no stored value, becomes "true", and
                    // "true" becomes "false".
                    store.putString("PUZZLE_TOUCH_POINT_ABOVE", String.valueOf(!"true".equals(store.findLocalString("PUZZLE_TOUCH_POINT_ABOVE"))));
                    owner.showTouchHint(view, true);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }
}
