/*
 * Routes clicks on PhotoActivity controls by mode: 0 opens the options menu and 1 finishes the
 * activity. Mode 2 calls saveOrSharePhoto with true, and any other mode calls it with false.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.util.CrashReporter;

/**
 * fotograf click listener'i
 */
public final class PhotoClickListener implements View.OnClickListener
{
    public final int mode;
    public final PhotoActivity activity;

    public PhotoClickListener(PhotoActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        switch(mode)
        {
            //options menu
            case 0:

                try
                {
                    activity.optionsMenu.show();
                }

                //çökme
                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;

            //back ya da activity'yi kapat
            case 1:
                // Unlike mode 0, modes 1 and above run without a try, so their exceptions reach
                // the caller.
                activity.finish();
                break;

            case 2:
                PhotoActivity.saveOrSharePhoto(activity, true);
                break;

            default:
                PhotoActivity.saveOrSharePhoto(activity, false);
                break;
        }
    }
}
