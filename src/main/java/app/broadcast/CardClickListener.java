/*
 * Click handler for a game card: each click opens the owner overlay's game dialog for the stored
 * card index and passes it a new CallbackDispatcher whose code comes from mode.
 */
package app.broadcast;

import android.view.View;

import androidx.cardview.widget.CardView;

import app.ui.CallbackDispatcher;

public final class CardClickListener implements View.OnClickListener {
    public final int index;
    public final int mode;

    public final CardView card;
    public final BroadcastGameOverlay owner;

    public CardClickListener(BroadcastGameOverlay owner, int index, CardView card, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.index = index;
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 gives the dispatcher code 10, and every other mode, not just 1, gives code 11.
        switch (this.mode) {
            case 0:
                CallbackDispatcher dispatcher = new CallbackDispatcher(this, 10);
                BroadcastGameOverlay.showGameDialog(this.owner, this.index, dispatcher);
                return;
            default:
                CallbackDispatcher dispatcher2 = new CallbackDispatcher(this, 11);
                BroadcastGameOverlay.showGameDialog(this.owner, this.index, dispatcher2);
                return;
        }
    }

}
