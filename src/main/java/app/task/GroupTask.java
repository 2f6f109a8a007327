/*
 * Runs a job for a broadcast's group. Only kind 5 does anything, and only when the request
 * manager's panel has an effects layer.
 */
package app.task;

import com.mobile.eris.model.Participant;

import animation.reaction.BroadcastEffects;
import app.request.GroupRequestManager;

/** A job of a broadcast's group; kind 5 welcomes the viewer to the group's broadcast. */
public final class GroupTask implements Runnable {
    public final GroupRequestManager requests;
    public final Participant broadcast;
    public final int kind;

    public GroupTask(GroupRequestManager requests, Participant broadcast, int kind) {
        this.requests = requests;
        this.broadcast = broadcast;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The check runs on the calling thread. The welcome itself is posted to the panel
        // activity's UI thread with the participant given at construction.
        if (kind == 5 && requests.panel.effects != null) {
            requests.panel.activity.runOnUiThread(() -> BroadcastEffects.showGroupWelcome(requests.panel.effects, broadcast));
        }
    }
}
