/*
 * Stores the opposite of a switch's checked state as the default face-filter beauty setting, as
 * the string "true" or "false" under one preference key.
 */
package app.broadcast;

import android.widget.CompoundButton;

import app.base2.PrefsManager;
import app.base2.SessionState;
import app.base2.StoryPrefs;
import app.util.AppGlobals.ErrorReporter;

public final class BeautyToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override // android.widget.CompoundButton$OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            StoryPrefs story_prefs = PrefsManager.getInstance().filterStore;
            // The stored value is inverted, so checking the switch stores "false" and unchecking
            // it stores "true".
            boolean newBeautyState = !isChecked;
            story_prefs.manager.prefs.putString("FACE_FILTER_DEFAULT_BEAUTY", String.valueOf(newBeautyState));
        }
        catch(Exception e) {
            ErrorReporter.instance.stop(e, true);
        }
    }
}
