/*
 * Click handler that sends one emoji reaction through BroadcastWordGame.onEmojiSelected, with the
 * emoji name chosen by the mode given at construction. The branches differ only in that name, and
 * each reports its own exception instead of letting it reach the click dispatcher.
 */
package app.broadcast.game;

import android.view.View;
import android.widget.FrameLayout;

import radialmenu.MenuPresenter;

import app.util.CrashReporter;

public final class EmojiClickListener implements View.OnClickListener {

    /**
     * The presenter, menu and container are passed unchanged to onEmojiSelected on every click.
     */
    public final BroadcastWordGame presenter;
    public final MenuPresenter item;
    public final FrameLayout layout;

    @Override
    public void onClick(View view) {
        // Modes 0 to 5 map to angry, shocked, clap, laughemoji, loveheart and fearemoji; any other
        // mode, such as 6 or -1, sends cryemoji.
        switch (mode) {
            case 0:
                try {
                    BroadcastWordGame.onEmojiSelected(presenter, item, layout, "angry");
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:
                try {
                    BroadcastWordGame.onEmojiSelected(presenter, item, layout, "shocked");
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 2:
                try {
                    BroadcastWordGame.onEmojiSelected(presenter, item, layout, "clap");
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 3:
                try {
                    BroadcastWordGame.onEmojiSelected(presenter, item, layout, "laughemoji");
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 4:
                try {
                    BroadcastWordGame.onEmojiSelected(presenter, item, layout, "loveheart");
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 5:
                try {
                    BroadcastWordGame.onEmojiSelected(presenter, item, layout, "fearemoji");
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                try {
                    BroadcastWordGame.onEmojiSelected(presenter, item, layout, "cryemoji");
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
    /**
     * Selects the emoji name; it is fixed at construction, so each reaction button needs its own
     * listener instance.
     */
    public final int mode;

    /**
     * The parameters come in this order: presenter, radial menu, container, then mode.
     */
    public EmojiClickListener(BroadcastWordGame broadcastWordGame, MenuPresenter menuPresenter, FrameLayout frameLayout, int i) {
        this.mode = i;
        this.presenter = broadcastWordGame;
        this.item = menuPresenter;
        this.layout = frameLayout;
    }

}
