/*
 * A click listener that passes its booking and host adapter to CallsGridAdapter.startMediaCall.
 * The boolean it passes is true when mode is 0 and false for any other mode. Exceptions from that
 * call are reported to CrashReporter and not rethrown, so a failure does not end the click
 * handling.
 */
package app.ui;

import android.view.View;

import app.util.CrashReporter;
import com.mobile.eris.model.Booking;

public final class TranslatorToggleListener implements View.OnClickListener {
    public final CallsGridAdapter host;
    public final Booking item;
    /**
     * Only 0 is checked; every other value takes the false branch.
     */
    public final int mode;

    public TranslatorToggleListener(CallsGridAdapter adapter, Booking booking, int i) {
        this.mode = i;
        this.host = adapter;
        this.item = booking;
    }

    @Override 
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                try {
                    CallsGridAdapter.startMediaCall(this.host, this.item, true);
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                    return;
                }
            default:
                try {
                    CallsGridAdapter.startMediaCall(this.host, this.item, false);
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                    return;
                }
        }
    }
}
