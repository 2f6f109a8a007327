package app.broadcast;

import java.util.LinkedList;

/** Items waiting in a queue, oldest first. */
public final class PendingQueue {
    public LinkedList items;
}
