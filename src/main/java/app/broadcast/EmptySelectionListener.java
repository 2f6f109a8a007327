/*
 * Implements an AdapterView selection listener whose two callbacks do nothing, for spots where
 * selection changes need no handling.
 */
package app.broadcast;

import android.view.View;
import android.widget.AdapterView;

public final class EmptySelectionListener implements AdapterView.OnItemSelectedListener {

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {

    }

    @Override
    public final void onNothingSelected(AdapterView parent) {

    }
}
