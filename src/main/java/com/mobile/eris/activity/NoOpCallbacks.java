/*
 * Implements the picker, bitmap and action callback interfaces with empty bodies, so every
 * callback is ignored except onInputConfirmed, which always returns true.
 */
package com.mobile.eris.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.mobile.eris.custom.ActionListener;
import com.mobile.eris.custom.BitmapCallback;

import java.util.List;

public final class NoOpCallbacks implements PickerCallback, BitmapCallback, ActionListener {
    @Override
    public void openPicker() {

    }

    @Override
    public boolean onInputConfirmed(View view, String number, String contactName, List contactsMetaData) {
        return true;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {

    }

    @Override
    public void onEmpty() {

    }
}
