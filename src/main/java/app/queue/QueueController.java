package app.queue;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.broadcast.BroadcastPanel;
import app.broadcast.PendingQueue;
import app.ui.QueueView;

/** The broadcast's queue of items waiting to be shown, with its view. */
public final class QueueController {
    public final int kind;
    public PendingQueue pendingQueue;
    public LiveVideoBroadcastActivity activity;
    public BroadcastPanel panel;
    public QueueView queueView;

    public QueueController(int kind) {
        this.kind = kind;
    }
}
