/*
 * A media controller for MediaPlayerActivity that finishes the activity when the back key is
 * released, while still passing every key event on to the standard controller.
 */
package com.mobile.eris.activity;

import android.view.KeyEvent;
import android.widget.MediaController;

import app.util.CrashReporter;

/**
 * back tuşunu dinleyen media controller
 */
public final class BackKeyMediaController extends MediaController
{
    public final MediaPlayerActivity activity;

    public BackKeyMediaController(MediaPlayerActivity activity, MediaPlayerActivity context)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        try
        {
            // Only the release of back finishes the activity. The event still reaches super
            // afterwards, so the controller's own back handling also runs.
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                activity.finish();

            return super.dispatchKeyEvent(event);
        }

        //çökme
        catch(Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
            return false;
        }
    }
}
