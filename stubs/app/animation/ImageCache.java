// Stand-in for the SVGA player's parser (SVGA vector animations; the player is not served), under
// the name util.AnimationLoader gives it. Files are fetched and cached for real, but SVGA can't be
// decoded or drawn here: a file that is there counts as played at once (onComplete), a missing one
// fails (onError).
package app.animation;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageCache {
    public static final ImageCache shared = new ImageCache();
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public Context context;
    public final Downloader downloader = new Downloader();

    /** Told how a parse ended: played, or failed. */
    public interface ParseCompletion {
        void onComplete();

        void onError();
    }

    /** Fetches a file. */
    public static final class Downloader {
        public InputStream open(URL url) throws IOException {
            return url.openStream();
        }
    }

    /** Keeps the fetched file under its cache key; the animation then counts as played. */
    public void decode(InputStream input, String cacheKey, ParseCompletion completion) {
        try (InputStream in = input; OutputStream out = new FileOutputStream(CacheUtil.cacheFileFor(cacheKey))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            completion.onError();
            return;
        }
        completion.onComplete();
    }

    /** A file already in the cache, or an asset of the app. */
    public void decode(File file, ParseCompletion completion) {
        if (file.exists()) {
            completion.onComplete();
        } else {
            completion.onError();
        }
    }
}
