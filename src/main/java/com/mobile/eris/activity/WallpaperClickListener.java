/*
 * Handles taps on a wallpaper entry by mode. Mode 0 removes wallpaperName from WallpaperHelper and
 * reloads the activity's list; any other mode saves it as the default wallpaper setting and closes
 * WallpaperActivity.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.ui.WallpaperHelper;
import app.storage.ImageLoader;
import app.util.CrashReporter;

/**
 * wallpaper seçim listener'ı
 */
public final class WallpaperClickListener implements View.OnClickListener
{
    public final int mode;
    public final WallpaperActivity activity;
    public final String wallpaperName;

    public WallpaperClickListener(WallpaperActivity activity, final String wallpaperName, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.wallpaperName = wallpaperName;
    }

    @Override
    public final void onClick(View view)
    {
        switch(mode)
        {
            //wallpaper'ı sil
            case 0:

                try
                {
                    WallpaperHelper.INSTANCE.removeWallpaperItem(wallpaperName);
                    // The list is refreshed after removal so the deleted entry disappears from the
                    // screen.
                    activity.refreshWallpapers();
                }

                //çökme
                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;

            //wallpaper'ı seç
            default:

                try
                {
                    ((ImageLoader)MainActivity.instance.settingsHandler).putSetting("DEFAULT_WALL_PAPER_PREFIX_ac", wallpaperName);
                    // The activity closes only after the setting is stored. If putSetting throws,
                    // the activity stays open and the error is reported.
                    activity.finish();
                }

                //çökme
                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;
        }
    }
}
