package puzzle;

/**
 * Follows a media job (list load, transcode): onSuccess with its result, onFailure, progress
 * through seekTo, and handleCallback when the job could not be done.
 */
public interface MediaListener extends app.storage.ResultCallback {
    void onSuccess(Object result);

    void onFailure();

    void seekTo(float progress);

    void handleCallback();
}
