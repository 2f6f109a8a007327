package com.mobile.eris.custom;

import android.graphics.Bitmap;

/** Receives a bitmap once it has been loaded. */
public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
