/*
 * Receives the next entry handed out by PuzzleQueueManager.pollQueue.
 */
package app.broadcast.game;

public interface ResultCallback {
    void onNextEntry(RankEntry entry);
}
