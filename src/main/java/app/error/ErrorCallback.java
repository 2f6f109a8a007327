package app.error;

/**
 * Told of the exception that ended a background task (UiRunnable kind 14 posts it back to the main
 * thread).
 */
public interface ErrorCallback {
    void onError(Exception e);
}
