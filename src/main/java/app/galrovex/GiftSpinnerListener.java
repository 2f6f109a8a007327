/*
 * Stores the receiver id matching the chosen spinner entry on the controller; positions past the
 * end of the list are ignored.
 */
package app.galrovex;

import app.util.CrashReporter;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class GiftSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final GalroVexController owner;
    public final ArrayList choices;

    public GiftSpinnerListener(GalroVexController owner, ArrayList choices) {
        this.owner = owner;
        this.choices = choices;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        ArrayList list = this.choices;
        try {
            if (position < list.size()) {
                // Entries must be Long values; anything else throws a ClassCastException, which is
                // logged, and receiverId keeps its previous value.
                this.owner.receiverId = (Long) list.get(position);
            }
        } catch (Exception ex) {
            CrashReporter.instance.log(ex, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
