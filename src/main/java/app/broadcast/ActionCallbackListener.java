/*
 * Confirms an input action by casting owner to CountryFilterController, saving the payload as its
 * country filter with the enabled flag, and then refreshing the filter summary shown in the anchor
 * view. Errors in those two steps are reported, and the callback returns true in both cases.
 */
package app.broadcast;

import android.view.KeyEvent;
import android.view.View;

import app.util.CrashReporter;
import com.mobile.eris.custom.ActionListener;

import java.util.List;

public final class ActionCallbackListener implements ActionListener {
    public Object owner;
    public KeyEvent.Callback anchor;
    public boolean enabled;

    @Override
    public boolean onInputConfirmed(final View sender, final String actionKey, final String actionTag, final List actionPayload) {
    // The cast happens before the try block, so an owner of any other type throws instead of being
    // reported.
    final CountryFilterController controller = (CountryFilterController)this.owner;


        try {
            CountryFilterController.saveCountryFilter(controller, actionPayload, this.enabled);
            CountryFilterController.bindFilterSummary(controller, (View)this.anchor);
        } catch (Exception err) {
            CrashReporter.instance.reportSafely(err, true);
            return true;
        }

        return true;
    }

}
