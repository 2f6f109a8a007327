// Stand-in for the video edit engine (a media engine, not rebuilt here): its queue of edit actions.
// The edits are not applied: each action writes its input video to its output unchanged.
package app.telbelor.editor;

import app.telbelor.action.VideoAction;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/** The engine's entry: one instance, which hands out action queues. */
public final class SessionLock {
    private static final SessionLock INSTANCE = new SessionLock();
    private final AtomicLong ids = new AtomicLong();

    public static SessionLock getInstance() {
        return INSTANCE;
    }

    public ActionQueue newQueue() {
        return new ActionQueue(ids.incrementAndGet());
    }

    /** Actions run in the order added, on a thread of their own; execute returns the job's id. */
    public static final class ActionQueue {
        private final long id;
        private final ArrayList<VideoAction> actions = new ArrayList<>();

        ActionQueue(long id) {
            this.id = id;
        }

        public void add(VideoAction action) {
            actions.add(action);
        }

        public long execute(EditListener listener) {
            new Thread(() -> {
                try {
                    for (int i = 0; i < actions.size(); i++) {
                        actions.get(i).apply();
                        listener.onProgress((i + 1) / (float) actions.size());
                    }
                } catch (Exception e) {
                    listener.onFailure();
                    return;
                }
                listener.onComplete();
            }, "video-edit-" + id).start();
            return id;
        }
    }
}
