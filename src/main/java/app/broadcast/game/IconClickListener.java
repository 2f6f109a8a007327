package app.broadcast.game;

import android.view.View;
import android.widget.ImageView;

/** The word game panel's icons: 0 the sound on or off, 1 the host's game menu. */
public final class IconClickListener implements View.OnClickListener {
    public final WordGameController game;
    public final ImageView icon;
    public final int kind;

    public IconClickListener(WordGameController game, ImageView icon, int kind) {
        this.game = game;
        this.icon = icon;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            game.updateSoundIcon(icon, true);
        } else {
            WordGameController.showGameMenu(game, icon);
        }
    }
}
