/*
 * Extends the material TabLayout with a call that stretches the tabs to fill the screen width
 * evenly.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import app.util.AppUtils;
import app.util.CrashReporter;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Gives every tab an equal share of the screen width
    public final void equalizeTabWidths() {
        try {
            if (getTabCount() != 0) {
                Point displaySize = AppUtils.getScreenSize(getContext());
                // Integer division drops the remainder: a 1080 px wide screen with 7 tabs gives
                // 154 px each. This only sets a minimum, so a wider tab stays wider, and any error
                // is reported.
                int minWidth = displaySize.x / getTabCount();
                for (int i = 0; i < getTabCount(); i++) {
                    Tab tab = getTabAt(i);
                    tab.view.setMinimumWidth(minWidth);
                }
                requestLayout();
            }
        }catch (Exception e){
            CrashReporter.instance.reportSafely(e, true);
        }
    }


}
