/*
 * Runs the photo popup menu actions. Make profile and delete each send a numbered action for
 * activity2 through MainActivity's action handler, and report abuse opens a ProfileReporter picker
 * for the shown person's current photo. Every path returns false, whether the action ran, failed
 * or the item was not one of the three.
 */
package com.mobile.eris.activity;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.profile.ProfileReporter;

import app.storage.ImageLoader;
import app.util.CrashReporter;

/**
 * fotograf menu listener
 */
public final class PhotoMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
    public final PhotoActivity activity;
    /**
     * activity2 is the activity handed to the actions, while activity supplies the person and
     * current photo id for reports.
     */
    public final PhotoActivity activity2;

    public PhotoMenuItemListener(PhotoActivity activity, PhotoActivity activity2)
    {
        this.activity = activity;
        this.activity2 = activity2;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem)
    {
        try
        {
            final PhotoActivity activity2 = this.activity2;
            switch(menuItem.getItemId())
            {

                //profil yap
                case R.id.action_make_profile:

                    try
                    {
                        ((ImageLoader)MainActivity.instance.actionHandler).sendAction(activity2, 10, true);
                        // Returning false right after the call means the later break and the final
                        // return are reached only when sending throws.
                        return false;
                    }

                    //çökme
                    catch(Throwable e)
                    {
                        CrashReporter.instance.reportSafely(e, true);
                    }

                    break;

                //sil
                case R.id.action_delete:

                    try
                    {
                        ((ImageLoader)MainActivity.instance.actionHandler).sendAction(activity2, 9, true);
                        return false;
                    }

                    //çökme
                    catch(Throwable e)
                    {
                        CrashReporter.instance.reportSafely(e, true);
                    }

                    break;

                //şikayet et
                case R.id.photo_action_report_abuse:

                    try
                    {
                        // The reporter takes the user id and current photo id from activity but
                        // runs against activity2, with "PH" as the abuse type code and null as the
                        // second argument.
                        new ProfileReporter(activity2, activity.person.getUserId(), activity.currentPhotoId).showAbuseTypePicker("PH", null);
                        return false;
                    }

                    //çökme
                    catch(Throwable e)
                    {
                        CrashReporter.instance.reportSafely(e, true);
                    }

                    break;
            }
        }

        catch(Throwable e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }

        return false;
    }
}
