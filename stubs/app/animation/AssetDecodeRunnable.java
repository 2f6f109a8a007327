// Stand-in for the SVGA player's parse of an app asset (not served), under the name
// util.AnimationLoader gives it: an asset that is there counts as played.
package app.animation;

import java.io.IOException;
import java.io.InputStream;

public final class AssetDecodeRunnable implements Runnable {
    private final ImageCache parser;
    private final String name;
    private final ImageCache.ParseCompletion completion;

    /**
     * @param playCallback the player's audio callback (no SVGA audio plays here)
     * @param kind         the task the callers mean (0: an asset); no other kind is used
     */
    public AssetDecodeRunnable(ImageCache parser, String name, ImageCache.ParseCompletion completion, Object playCallback, int kind) {
        this.parser = parser;
        this.name = name;
        this.completion = completion;
    }

    @Override
    public void run() {
        try (InputStream ignored = parser.context.getAssets().open(name)) {
            completion.onComplete();
        } catch (IOException e) {
            completion.onError();
        }
    }
}
