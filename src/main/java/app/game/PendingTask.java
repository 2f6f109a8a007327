package app.game;

/**
 * A step queued on the candy render queue (MenuPresenter.animator) and run on the main thread once
 * the frames before it are drawn.
 */
public interface PendingTask {
    void execute();
}
