/*
 * A Runnable whose int type picks the job. Type 0 asks the overlay to update its stream height.
 * Any other value tells the current game's BroadcastGameAnimator to show its game layout, passing
 * the view with id broadcast_diamond_layout.
 */
package app.broadcast.game;

import app.broadcast.BroadcastGameOverlay;
import app.call.BroadcastOverlay;
import com.mobile.android.eris.R;

public final class RunnableTask implements Runnable {
    public final int type;
    public final BroadcastGameOverlay overlay;

    public RunnableTask(BroadcastGameOverlay broadcastGameOverlay, int i) {
        this.type = i;
        this.overlay = broadcastGameOverlay;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                this.overlay.updateStreamHeight();
                return;
            default:
                {
                    // overlay.game must be a GameBroadcastController and controls.extra a
                    // BroadcastGameAnimator. Nothing here catches a ClassCastException or a null
                    // along this chain, so it escapes run.
                    BroadcastOverlay gameOverlay = ((GameBroadcastController) this.overlay.game).currentGame.controls;
                    ((BroadcastGameAnimator) gameOverlay.extra).showGameLayout(((BroadcastGameAnimator) gameOverlay.extra).activity.findViewById(R.id.broadcast_diamond_layout));
                    return;
                }
        }
    }
}
