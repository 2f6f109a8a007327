/*
 * Click listener that either hides its view or dismisses an AlertDialog stored as that view's tag.
 * Kind 0 sets the view to GONE. Kind 1 and the default dismiss the tag without checking it. Kinds
 * 2 and 3 dismiss only when the tag is not null. Cast or dismiss failures are reported to
 * CrashReporter.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.CrashReporter;

public final class DismissClickListener
        implements View.OnClickListener {
    // selects which click behavior runs
    public final int kind;
    public final View view;

    public DismissClickListener(View view, int n) {
        this.kind = n;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                // Kind 0 never reads the tag and has no catch.
                this.view.setVisibility(View.GONE);
                return;
            case 1:
                // A null tag throws NullPointerException, and a tag that is not an AlertDialog
                // throws ClassCastException. Both are reported rather than rethrown.
                try {
                    ((AlertDialog)
                            this.view.getTag()).dismiss();
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                return;
            case 2:
                {
                    View view = this.view;
                    try {
                        // A null tag is a silent no-op here, whereas kind 1 reports it as an
                        // error.
                        if (view.getTag() != null) {
                            ((AlertDialog)
                                    view.getTag()).dismiss();
                        }
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            case 3:
                {
                    View view = this.view;
                    try {
                        if (view.getTag() != null) {
                            ((AlertDialog)
                                    view.getTag()).dismiss();
                        }
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            default:
                // The default behaves like kind 1: a null tag is reported rather than skipped.
                try {
                    ((AlertDialog)
                            this.view.getTag()).dismiss();
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                return;
        }
    }
}
