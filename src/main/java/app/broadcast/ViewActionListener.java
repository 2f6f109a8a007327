/*
 * Opens the country filter dialog for the target view: mode 0 passes true to showFilterDialog and
 * any other mode passes false. Any exception is reported instead of thrown.
 */
package app.broadcast;

import android.view.View;

import app.util.AppGlobals.ErrorReporter;

public final class ViewActionListener implements View.OnClickListener {

    public final int mode;
    public final CountryFilterController owner;
    public final View target;

    public ViewActionListener(CountryFilterController owner, View target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                try {
                    CountryFilterController.showFilterDialog(owner, target, true);
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
            default:
                try {
                    CountryFilterController.showFilterDialog(owner, target, false);
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
        }
    }
}
