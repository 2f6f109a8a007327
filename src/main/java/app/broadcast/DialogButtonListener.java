/*
 * Handles dialog buttons for a broadcast panel: mode 0 applies the face mask, mode 1 applies
 * filters, and any other mode finishes the hosting activity. Each branch catches its own
 * exceptions and reports them instead of throwing.
 */
package app.broadcast;

import android.content.DialogInterface;

import app.util.AppGlobals.ErrorReporter;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BroadcastPanel fragment;

    public DialogButtonListener(BroadcastPanel fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface di, int i) {
        switch (this.mode) {
            case 0:
                final BroadcastPanel panel = this.fragment;
                try {
                    // Dismissing first means the dialog closes even when applyFacemask then
                    // throws.
                    di.dismiss();
                    panel.applyFacemask();
                } catch (Exception e) {
                    ErrorReporter.instance.reportSafely(e, true);
                }
                return;
            case 1:
                final BroadcastPanel panel1 = this.fragment;
                try {
                    di.dismiss();
                    panel1.applyFilters();
                } catch (Exception e2) {
                    ErrorReporter.instance.reportSafely(e2, true);
                }
                return;
            default:
                final BroadcastPanel panel2 = this.fragment;
                try {
                    // Here finish comes before dismiss, so if finish throws, the dialog stays
                    // open.
                    panel2.activity.finish();
                    di.dismiss();
                } catch (Exception e3) {
                    ErrorReporter.instance.reportSafely(e3, true);
                }
                return;
        }
    }
}
