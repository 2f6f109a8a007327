package live;

import java.util.LinkedList;

/**
 * The reactions (448) waiting to be shown on the live chat, one at a time: busy is 1 while one
 * is shown, since startedAt (BroadcastController.processNextReaction).
 */
public final class ReactionQueue {
    public final LinkedList items = new LinkedList();
    public int busy;
    public Long startedAt;
}
