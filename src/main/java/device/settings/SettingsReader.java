/*
 * Each getter wraps the key in a BuildConfig action with its own selector (0 secure, 1 global, 2
 * system) and passes it with 1000 ms to TimeoutRunner.runBlockingWithTimeout. An h_2 result maps
 * to an empty string, and any other result is cast to String.
 */
package device.settings;

import Q1.h_2;
import android.content.ContentResolver;
import app.concurrent.TimeoutRunner;
import app.lookup.BuildConfig;

/**
 * Reads setting values through lookups that run with a one-second timeout;
 * a failed lookup yields an empty string.
 */
public final class SettingsReader
{
    public final ContentResolver resolver;

    public SettingsReader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public String getSecureSetting(String key) {
        BuildConfig action = new BuildConfig(this, key, 0);
        Object result = TimeoutRunner.runBlockingWithTimeout(1000L, action);
        // A null result passes through as null, while a result that is neither h_2 nor a String
        // throws ClassCastException.
        return (String) (result instanceof h_2 ? "" : result);
    }

    public String getGlobalSetting(String key) {
        BuildConfig action = new BuildConfig(this, key, 1);
        Object result = TimeoutRunner.runBlockingWithTimeout(1000L, action);
        return (String) (result instanceof h_2 ? "" : result);
    }

    public String getSystemSetting(String key) {
        BuildConfig action = new BuildConfig(this, key, 2);
        Object result = TimeoutRunner.runBlockingWithTimeout(1000L, action);
        return (String) (result instanceof h_2 ? "" : result);
    }
}
