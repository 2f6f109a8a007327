// Stand-in for the SVGA player's parse of a cached file (not served), under the name
// util.AnimationLoader gives it.
package app.animation;

public final class CachedDecodeRunnable implements Runnable {
    private final ImageCache parser;
    private final String cacheKey;
    private final ImageCache.ParseCompletion completion;

    /** @param playCallback the player's audio callback (no SVGA audio plays here) */
    public CachedDecodeRunnable(boolean fileExists, ImageCache parser, String cacheKey, ImageCache.ParseCompletion completion, String url, Object playCallback) {
        this.parser = parser;
        this.cacheKey = cacheKey;
        this.completion = completion;
    }

    @Override
    public void run() {
        parser.decode(CacheUtil.cacheFileFor(cacheKey), completion);
    }
}
