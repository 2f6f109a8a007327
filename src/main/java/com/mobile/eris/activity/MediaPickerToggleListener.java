/*
 * Switches the picker between its two capture modes through toggleCaptureMode. It passes the
 * toggle view, the secondary view and the image view, plus the activity's time label.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.ImageView;

public final class MediaPickerToggleListener implements View.OnClickListener {

    public final int mode;

    public final TelbeLorPickerActivity activity;

    public final View toggleView;

    public final View secondaryView;

    public final ImageView imageView;

    public MediaPickerToggleListener(TelbeLorPickerActivity activity, View toggleView, View secondaryView, ImageView imageView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.toggleView = toggleView;
        this.secondaryView = secondaryView;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(final View v) {

        final View vew = this.secondaryView;
        final View pager = this.toggleView;
        final ImageView ev = this.imageView;
        final TelbeLorPickerActivity activity = this.activity;
        switch (this.mode) {
            // Non-zero modes toggle only while currentMode is 0, and mode 0 toggles only while
            // currentMode is 1. So each button acts in one picker state only and does nothing in
            // the other.
            default: {

                final int mode1 = activity.currentMode;
                final int unused = TelbeLorPickerActivity.UNUSED_FLAGS;
                if (mode1 == 0) {
                    TelbeLorPickerActivity.toggleCaptureMode(activity, pager, vew, ev, activity.timeText);
                }
                break;
            }
            case 0: {


                final int mode = activity.currentMode;
                final int unused1 = TelbeLorPickerActivity.UNUSED_FLAGS;
                // Any currentMode other than 1 leaves the picker unchanged here.
                if (mode == 1) {
                    TelbeLorPickerActivity.toggleCaptureMode(activity, pager, vew, ev, activity.timeText);
                }
                break;
            }
        }
    }
}
