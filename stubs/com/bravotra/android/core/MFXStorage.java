// Stand-in for the Bravotra ad SDK's settings store (not served; an ad service): keeps the SDK's settings in the
// app's preferences.
package com.bravotra.android.core;

import android.content.Context;
import android.content.SharedPreferences;

public final class MFXStorage {
    private static MFXStorage instance;
    private final SharedPreferences preferences;

    private MFXStorage(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("bravotra", Context.MODE_PRIVATE);
    }

    public static synchronized MFXStorage sharedInstance(Context context) {
        if (instance == null) {
            instance = new MFXStorage(context);
        }
        return instance;
    }

    public void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
