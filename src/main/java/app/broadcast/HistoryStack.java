package app.broadcast;

import java.util.Stack;

/**
 * {@link Stack} with a {@code current} {@link QueueEntry}.
 */
final public class HistoryStack extends Stack {
    /**
     * This is not one of the stack's elements, so push and pop leave it unchanged.
     */
    public QueueEntry current;
}
