package com.mobile.eris.activity;

import app.base2.Callback2;

/**
 * The one-by-one photo sharing of PhotoShareActivity (upload mode "M"): kind 0 runs once a photo's
 * adult confirm dialog is closed, and goes on with the next photo (the last one sends them all).
 */
public final class PhotoShareStepCallback implements Callback2 {

    public final PhotoShareActivity activity;
    public final int kind;

    public PhotoShareStepCallback(PhotoShareActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onSuccesfull(Object... results) {
        activity.currentIndex++;
        PhotoShareActivity.uploadNextPhoto(activity);
    }

    @Override
    public void onFailed(Object... results) {
    }
}
