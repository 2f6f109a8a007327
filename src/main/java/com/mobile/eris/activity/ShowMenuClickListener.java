/*
 * Shows the given popup menu on click. Both mode values do the same thing, and a failure to show
 * is reported through CrashReporter instead of thrown.
 */
package com.mobile.eris.activity;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.util.CrashReporter;

public final class ShowMenuClickListener implements View.OnClickListener {

    public final int mode;

    /**
     * The popup is stored once at construction and shown again on each click, so one listener
     * serves repeated taps.
     */
    public final PopupMenu menu;

    public ShowMenuClickListener(PopupMenu menu, int mode) {
        this.mode = mode;
        this.menu = menu;
    }

    @Override
    public final void onClick(final View v) {

        switch (this.mode) {
            default: {

                try {
                    this.menu.show();
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 1: {

                try {
                    this.menu.show();
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
        }
    }
}
