/*
 * Timer task for the block game view. The timer fires on its own thread, so each run hands the
 * work to the activity's UI thread as a GameActionRunnable: action 2 for mode 0 and action 3 for
 * any other mode.
 */
package app.broadcast.game;

import java.util.TimerTask;

public final class DelayedUiTask extends TimerTask {
    public final JBlockView owner;
    public final int mode;

    public DelayedUiTask(JBlockView view, int mode) {
        this.mode = mode;
        this.owner = view;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                owner.activity.runOnUiThread(new GameActionRunnable(this, 2));
                break;
            default:
                owner.activity.runOnUiThread(new GameActionRunnable(this, 3));
        }
    }
}
