package app.broadcast.game;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;

/**
 * The host's word game menu: refresh sends the game to everyone again, close asks before closing
 * it, finish ends the round and shows the answer.
 */
public final class GameMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final WordGameController game;

    public GameMenuListener(WordGameController game) {
        this.game = game;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_wordgame_refresh) {
            game.sendNewGame();
        } else if (id == R.id.action_wordgame_close) {
            WordGameController.showCloseConfirm(game);
        } else if (id == R.id.action_wordgame_finish) {
            game.endGame(false);
            game.sendUpdateGame();
        } else {
            return false;
        }
        return true;
    }
}
