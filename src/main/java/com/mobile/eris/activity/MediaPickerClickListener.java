/*
 * Handles two picker buttons. Mode 0 asks for storage read permission and hands the result to an
 * ActionDispatcher, and any other mode closes the picker activity.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.ui.ActionDispatcher;
import app.util.CrashReporter;
import app.util2.IntArrays;

public final class MediaPickerClickListener implements View.OnClickListener {

    public final int mode;

    public final TelbeLorPickerActivity activity;

    public MediaPickerClickListener(TelbeLorPickerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {

        final TelbeLorPickerActivity activity = this.activity;
        switch (this.mode) {
            case 0: {

                try {

                    final int unused = TelbeLorPickerActivity.UNUSED_FLAGS;
                    activity.getClass();
                    // The inner catch reports failures from reading the config or requesting
                    // permission, and the outer one covers the rest, so nothing escapes onClick.
                    try {
                        // The value passed to the dispatcher is the configured quality, replaced
                        // by 4 when IntArrays.matches(1, quality) is true. The 3 passed beside it
                        // never changes.
                        int configMode= activity.mediaConfig.quality;
                        if (IntArrays.matches(1, configMode)) {
                            configMode = 4;
                        }
                        final String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
                        final ActionDispatcher dispatcher = new ActionDispatcher(activity, configMode, 3);
                        activity.requestPermission(permissions, dispatcher);
                    } catch (final Exception ex) {
                        CrashReporter.instance.reportSafely(ex, true);
                    }
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            default: {

                try {
                    // Finish failures are reported rather than thrown.
                    activity.finish();
                } catch (final Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
        }
    }
}
