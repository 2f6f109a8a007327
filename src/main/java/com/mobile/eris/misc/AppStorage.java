package com.mobile.eris.misc;

import android.content.Context;

import app.storage.ImageLoader;

/**
 * The old code's key/value store: the program's own preference store (the same keys, so the
 * user name and password that a login keeps serve the old code's relogin too).
 */
public class AppStorage extends ImageLoader {

	public AppStorage(Context context) {
		super(context);
	}

	public String get(String key) {
		return getString(key);
	}

	public void putAsync(String key, String value) {
		putString(key, value);
	}
}
