/*
 * Opens the image picker for WallpaperActivity through the PickerCallback interface, and does
 * nothing in the empty case.
 */
package com.mobile.eris.activity;

import app.util.CrashReporter;

/**
 * wallpaper picker listener'ı
 */
public final class WallpaperPickerListener implements PickerCallback
{
    public final WallpaperActivity activity;

    public WallpaperPickerListener(WallpaperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void openPicker()
    {
        try
        {
            // Request code 3 identifies this request when the result returns to the activity's
            // onActivityResult. The four flags choose the intent that imagePicker builds.
            activity.startActivityForResult(activity.imagePicker.buildPhotoIntent(false, false, true, false), 3);
        }

        //çökme
        catch(Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onEmpty()
    {

    }
}
