/*
 * Passes each chosen spinner position to ChatTranslatorPanel.applyLanguageSelection for this
 * listener's panel, with the mode deciding the boolean flag.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Mode 0 passes true to applyLanguageSelection; any other mode passes false. Clearing the selection
 * does nothing in any mode.
 */
public final class FilterSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final ChatTranslatorPanel dialog;

    public FilterSpinnerSelectionListener(ChatTranslatorPanel panel, int mode) {
        this.mode = mode;
        this.dialog = panel;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch(this.mode) {
            case 0:
                ChatTranslatorPanel.applyLanguageSelection(this.dialog, true, position);
                break;
            default:
                ChatTranslatorPanel.applyLanguageSelection(this.dialog, false, position);
        }

    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        switch(this.mode) {
        }

    }
}
