// Stand-in for the SVGA player's download failure (not served), under the name util.AnimationLoader
// gives it: the parse fails.
package app.animation;

import java.net.URL;

public final class DownloadErrorCallback {
    private final ImageCache.ParseCompletion completion;

    public DownloadErrorCallback(URL url, ImageCache parser, ImageCache.ParseCompletion completion, String urlText) {
        this.completion = completion;
    }

    public void onFailure(Exception error) {
        completion.onError();
    }
}
