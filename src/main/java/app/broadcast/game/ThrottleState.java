/*
 * A queue with a throttle. isReady allows taking an entry only when the queue is non-empty and no
 * entry is in progress, no time has been stamped, or more than timeout milliseconds have passed
 * since the stamp.
 */
package app.broadcast.game;

import app.util.DateUtils;

import java.util.LinkedList;

public final class ThrottleState {
    public LinkedList<RankEntry> queue;
    public boolean inProgress;
    public Long lastTime;

    public final boolean isReady(int timeout) {
        if (!queue.isEmpty()) {
            return !inProgress || lastTime == null || DateUtils.currentTimeMillis().longValue() - lastTime.longValue() > ((long) timeout);
        } else {
            return false;
        }
    }
}
