package app.broadcast;

import com.mobile.eris.model.ChatMessage2;

/**
 * A guest's own stream (BroadcastJoinerManager.startBroadcast) has connected: its slot, signature
 * and stream info go to the host (sendSlotUpdate, 409).
 */
public final class RestartCallback implements Refreshable {
    public final BroadcastJoinerManager manager;
    public final boolean audioOnly;
    public final long sessionId;

    public RestartCallback(BroadcastJoinerManager manager, boolean audioOnly, long sessionId) {
        this.manager = manager;
        this.audioOnly = audioOnly;
        this.sessionId = sessionId;
    }

    @Override
    public void refresh() {
        ChatMessage2 host = new ChatMessage2();
        host.setSenderId(manager.controller.broadcast.getUserId());
        manager.sendSlotUpdate(host);
    }
}
