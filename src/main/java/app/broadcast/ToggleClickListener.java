/*
 * Opens the country filter dialog of its owner's controller for the given target view. It passes
 * true when mode is 0 and false for any other mode, and reports any exception from opening instead
 * of letting it propagate.
 */
package app.broadcast;

import android.view.View;

import app.util.AppGlobals.ErrorReporter;

public final class ToggleClickListener implements View.OnClickListener {

    public final int mode;
    public final FilterDialogClickListener owner;
    public final View target;

    public ToggleClickListener(FilterDialogClickListener owner, View target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Only mode 0 is special. Every other value, negative ones included, takes the default
        // branch with false.
        switch (mode) {
            case 0:
                try {
                    CountryFilterController.showFilterDialog(owner.controller, target, true);
                    return;
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                    return;
                }
            default:
                try {
                    CountryFilterController.showFilterDialog(owner.controller, target, false);
                    return;
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                    return;
                }
        }
    }
}
