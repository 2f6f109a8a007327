package app.broadcast.game;

import android.view.View;
import android.widget.ImageView;

/** The icons of a block or candy game's panel: 0 the sound on or off, 1 the host's game menu. */
public final class ImageClickListener implements View.OnClickListener {
    public final WordGamePanel panel;
    public final ImageView icon;
    public final int kind;

    public ImageClickListener(WordGamePanel panel, ImageView icon, int kind) {
        this.panel = panel;
        this.icon = icon;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            panel.updateSoundIcon(icon, true);
        } else {
            WordGamePanel.showMenu(panel, icon);
        }
    }
}
