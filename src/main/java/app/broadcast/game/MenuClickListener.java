package app.broadcast.game;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;

/**
 * The host's menu of a block or candy game: refresh sends a new round, close ends the game,
 * finish ends the round, and more options (in small layouts) opens the game's options.
 */
public final class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final WordGamePanel panel;

    public MenuClickListener(WordGamePanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        GameBroadcastController game = panel.game;
        int id = item.getItemId();
        if (id == R.id.action_wordgame_refresh) {
            game.restartGame();
        } else if (id == R.id.action_wordgame_close) {
            game.presenter.sendMessage(((app.broadcast.GameHelper) game.presenter.helper).getGameMessage("close", null, false, false));
            game.onRoundEnd(1, true);
        } else if (id == R.id.action_wordgame_finish) {
            game.presenter.sendMessage(((app.broadcast.GameHelper) game.presenter.helper).getGameMessage("finish", null, false, false));
            game.endGame();
        } else if (id == R.id.action_more_options) {
            new ButtonListener(panel, 0).onClick(null);
        } else {
            return false;
        }
        return true;
    }
}
