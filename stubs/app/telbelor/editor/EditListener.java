// Stand-in for the video edit engine (a media engine, not rebuilt here): who hears of one edit job.
package app.telbelor.editor;

/** Told the progress of one edit job (0 to 1), then that it finished or failed. */
public interface EditListener {
    void onProgress(float progress);

    void onComplete();

    void onFailure();
}
