/*
 * Runs one of two jobs for a CandyGameController, chosen by kind. Kind 0 shuts down the candy
 * board state. Any other kind redraws the level number into the score image view. Exceptions
 * inside each branch's try block are caught and passed to CrashReporter.instance.e.
 */
package app.candy2;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;

import app.game.CandyGameState;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class BoardTask implements Runnable {

    public final int kind;
    public final CandyGameController owner;

    public BoardTask(CandyGameController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                CandyGameState state = owner.source.gameBoard;
                // getClass() throws NullPointerException here, outside the try, if the controller
                // has no board state.
                state.getClass();
                try {
                    // stopped is set while holding renderLock, the board's second monitor. Only
                    // then is the state cleared and the surface dropped.
                    synchronized (state.renderLock) {
                        state.stopped = true;
                    }
                    state.clearState();
                    state.surface = null;
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                break;
            }

            default: {
                try {
                    ImageView scoreView = owner.gameView.findViewById(R.id.broadcast_candy_score_view);
                    CandyGameController controller = owner;
                    int level = controller.gameState.level;
                    Bitmap bitmap;
                    synchronized (controller) {
                        // The size lookup and number rendering happen under the controller's
                        // monitor. The bitmap is set on the view only after that lock is released.
                        int size = AppUtils.getConfigInt(controller.source.activity, 18);
                        bitmap = ImageLoader.getInstance().renderNumber(1, level, size, controller.source.activity, null);
                    }
                    scoreView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                break;
            }
        }
    }
}
