// Stand-in for the SVGA player's download completion (not served), under the name
// util.AnimationLoader gives it: the fetched file is cached and parsed.
package app.animation;

import java.io.InputStream;

public final class DownloadCompleteCallback {
    private final ImageCache parser;
    private final String cacheKey;
    private final ImageCache.ParseCompletion completion;

    /** @param playCallback the player's audio callback (no SVGA audio plays here) */
    public DownloadCompleteCallback(ImageCache parser, String cacheKey, ImageCache.ParseCompletion completion, Object playCallback, String url) {
        this.parser = parser;
        this.cacheKey = cacheKey;
        this.completion = completion;
    }

    public void onDownloaded(InputStream input) {
        parser.decode(input, cacheKey, completion);
    }
}
