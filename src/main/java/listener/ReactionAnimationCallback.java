package listener;

import android.view.View;

import app.base2.AsyncCallback;
import app.broadcast2.BroadcastController;
import live.ReactionQueue;

/**
 * Kind 1: a reaction has flown onto its chat message; the placed reaction shows, the queue is idle
 * again and the next reaction starts.
 */
public final class ReactionAnimationCallback implements AsyncCallback {
    public final BroadcastController owner;
    public final int kind;
    public final View placedView;
    public final View messageView;

    public ReactionAnimationCallback(BroadcastController owner, int kind, View placedView, View messageView) {
        this.owner = owner;
        this.kind = kind;
        this.placedView = placedView;
        this.messageView = messageView;
    }

    @Override
    public void onSuccesfull(Object... results) {
        placedView.setVisibility(View.VISIBLE);
        synchronized (owner.owner) {
            ((ReactionQueue) owner.owner).busy = 0;
            owner.processNextReaction();
        }
    }

    @Override
    public void onFailed(Object... results) {
        onSuccesfull(results);
    }
}
