/*
 * Handles a tap on one option of a location dialog in SearchSettingsActivity. Action 0 applies the
 * account's country, state and city, action 1 applies only its city, and any other action opens
 * LocationSelectorActivity. Every branch reports exceptions to CrashReporter instead of throwing
 * them.
 */
package com.mobile.eris.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.base2.SessionState;
import app.util.CrashReporter;

public final class LocationOptionClickListener implements View.OnClickListener
{
    public final AlertDialog dialog;
    public final SearchSettingsActivity activity;
    /**
     * Picks the branch in onClick; any value other than 0 or 1 opens the selector.
     */
    public final int action;
    
    public LocationOptionClickListener(SearchSettingsActivity activity, AlertDialog dialog, int action)
    {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        switch (action)
        {
            case 0 :
                try
                {
                    // The account is read without a null check, so a missing account throws here,
                    // gets reported, and leaves the dialog open.
                    SessionState h = SessionState.DEFAULT;
                    String country = h.account.getCountry(),
                            state = h.account.getState(),
                            city = h.account.getCity();
                    
                    activity.applyLocationSelection(-1L, country, state, city);
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }
            break;
            
            case 1 :
                try
                {
                    String city = SessionState.DEFAULT.account.getCity();
                    // Country and state go as null, so only the city is passed on.
                    activity.applyLocationSelection(-1L, null, null, city);
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }
            break;
            
            default:
                try
                {
                    // The dialog is dismissed first, so it closes even if starting the selector
                    // fails.
                    dialog.dismiss();
                    Intent intent = new Intent(activity, LocationSelectorActivity.class);
                    // The activity receives the choice in onActivityResult under request code 7.
                    activity.startActivityForResult(intent, 7);
                }
                catch (Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }
            break;
        }
        
    }
}
