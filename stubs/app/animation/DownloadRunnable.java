// Stand-in for the SVGA player's download task (not served), under the name util.AnimationLoader
// gives it: fetches the URL unless cancelled, and hands the stream or the failure on.
package app.animation;

import java.net.URL;

import kotlin.jvm.internal.Ref;

public final class DownloadRunnable implements Runnable {
    private final ImageCache.Downloader downloader;
    private final URL url;
    private final DownloadErrorCallback onError;
    private final Ref.BooleanRef cancelled;
    private final DownloadCompleteCallback onComplete;

    /** @param kind the task the callers mean (1: download); no other kind is used */
    public DownloadRunnable(ImageCache.Downloader downloader, URL url, DownloadErrorCallback onError, Ref.BooleanRef cancelled, DownloadCompleteCallback onComplete, int kind) {
        this.downloader = downloader;
        this.url = url;
        this.onError = onError;
        this.cancelled = cancelled;
        this.onComplete = onComplete;
    }

    @Override
    public void run() {
        if (cancelled.element) {
            return;
        }
        try {
            onComplete.onDownloaded(downloader.open(url));
        } catch (Exception e) {
            onError.onFailure(e);
        }
    }
}
