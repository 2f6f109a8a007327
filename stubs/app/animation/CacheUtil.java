// Stand-in for the SVGA player's file cache (not served), under the name util.AnimationLoader gives
// it: one file per URL under the app's cache directory, named by the URL's MD5.
package app.animation;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CacheUtil {
    private static File cacheDir;

    private CacheUtil() {
    }

    public static void setup(Context context) {
        cacheDir = new File(context.getCacheDir(), "svga");
        cacheDir.mkdirs();
    }

    public static String buildCacheKey(String url) throws NoSuchAlgorithmException {
        StringBuilder key = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
            key.append(String.format("%02x", b & 255));
        }
        return key.toString();
    }

    /** The folder an unpacked animation is kept in. */
    public static File cacheDirFor(String cacheKey) {
        return new File(cacheDir, cacheKey);
    }

    /** The file a fetched animation is kept in. */
    public static File cacheFileFor(String cacheKey) {
        return new File(cacheDir, cacheKey + ".svga");
    }
}
