package app.request;

import java.util.HashMap;

import app.broadcast.BroadcastPanel;

/** The background jobs of a broadcast's group, each under its own id until it starts. */
public final class GroupRequestManager {
    public final BroadcastPanel panel;
    public final HashMap<Long, Thread> threads = new HashMap<>();

    public GroupRequestManager(BroadcastPanel panel) {
        this.panel = panel;
    }

    public final void start(Long id) {
        Thread thread = threads.remove(id);
        if (thread != null) {
            thread.start();
        }
    }
}
