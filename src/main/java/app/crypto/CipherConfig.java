package app.crypto;

import com.mobile.eris.cons.AppKeys;

/**
 * The keys the app passes to its encrypt, decrypt and hash helpers. The project holds one key,
 * AppKeys.ANDROID_KEY, and every use takes it.
 */
public final class CipherConfig {
    public static final String key = AppKeys.ANDROID_KEY;
    public static final String KEY = AppKeys.ANDROID_KEY;
    public static final String NORMAL_KEY = AppKeys.ANDROID_KEY;
    public static final String QUERY_KEY = AppKeys.ANDROID_KEY;
    public static final String hashKey = AppKeys.ANDROID_KEY;

    private CipherConfig() {
    }
}
