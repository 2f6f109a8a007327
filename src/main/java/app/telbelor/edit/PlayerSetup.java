/*
 * Either wraps an existing StoryUploader or builds a new one. The new one gets status 0, an empty
 * pending list, a start time, a 131072-byte buffer, a 60-second timeout and the activity. It is
 * linked back to this setup and given the progress updater.
 */
package app.telbelor.edit;

import app.util.CallbackTask;
import app.util.DateUtils;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.StoryProgressUpdater;

import java.util.ArrayList;

public final class PlayerSetup {

    public final StoryUploader owner;

    public PlayerSetup(StoryUploader owner) {
        this.owner = owner;
    }

    public PlayerSetup(BaseActivity activity, StoryProgressUpdater storyUpdater) {
        owner = new StoryUploader();
        owner.status = 0;
        ArrayList list = owner.pending = new ArrayList<>();
        owner.startedAt = DateUtils.now();
        owner.lastIndex = -1;
        owner.bufferBytes = 131072;
        owner.timeoutMs = 60000;
        owner.activity = activity;
        owner.setup = this;
        CallbackTask.getInstance();
        list.clear();
        owner.updater = storyUpdater;
    }

}
