/*
 * Saves the "BLOCKED_SEX" setting through FilterFragment.updateUserData when a spinner entry is
 * picked. Position 1 maps to "M", position 2 to "F", and any other position to an empty string.
 */
package com.mobile.eris.profile;

import app.util.AppGlobals.ErrorLogger;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public final class BlockedSexSelectedListener implements Spinner.OnItemSelectedListener {

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id){
        try {
            // A non-null tag makes this call skip saving and clear the tag, so one selection is
            // ignored for each time the tag is set. With no tag, position 2 saves "F".
            if (this.spinner.getTag() == null) {
                String blockedSex;
                if (position == 1) {
                    blockedSex = "M";
                } else {
                    blockedSex = position == 2 ? "F" : "";
                }
                this.filter.updateUserData((View)null, "setting", "BLOCKED_SEX", blockedSex, (String)null);
            } else {
                this.spinner.setTag(null);
            }

        } catch (Exception e) {
            ErrorLogger.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    public BlockedSexSelectedListener(FilterFragment filter, Spinner spinner) {
        this.filter = filter;
        this.spinner = spinner;
    }

    public final FilterFragment filter;
    public final Spinner spinner;
}
