package gift;

import android.view.View;

import app.broadcast2.BroadcastController;

/** Kind 5: the gift layout added to its parent (BroadcastController kind 4) is shown once it is laid out. */
public final class DeferredAction implements Runnable {
    public final BroadcastController owner;
    public final int kind;

    public DeferredAction(BroadcastController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            ((View) owner.source).setVisibility(View.VISIBLE);
        }
    }
}
