/*
 * When the switch is turned on, this resets every beauty filter slider to its default value, moves
 * the matching seek bar and stores the value in preferences. Turning the switch off does nothing.
 */
package app.broadcast;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.base2.PrefsManager;
import app.base2.StoryPrefs;
import app.facefilter.FilterSlider;
import app.util.CrashReporter;

import java.util.ArrayList;

public final class BeautySwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final ArrayList seekBarParams;
    public final View root;

    public BeautySwitchListener(ArrayList<FilterSlider> seekBarParams, View root) {
        this.seekBarParams = seekBarParams;
        this.root = root;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            try {
                // The raw list is cast back to FilterSlider elements here; the constructor only
                // accepts an ArrayList of FilterSlider.
                for (FilterSlider slider : (ArrayList<FilterSlider>) seekBarParams) {
                    slider.progress = slider.defaultProgress;
                    // The seek bar is found by the tag that equals the slider label. A missing
                    // view throws, which the catch below reports, and the sliders after it are
                    // then not reset.
                    AppCompatSeekBar currentSeekBar = root.findViewWithTag(slider.label);
                    currentSeekBar.setProgress(slider.progress);
                    StoryPrefs filterStore = PrefsManager.getInstance().filterStore;
                    String tag = (String) currentSeekBar.getTag();
                    int progress = slider.progress;
                    // The key is "BEAUTY_PARAM_" plus the seek bar tag and the value is the
                    // progress as text, so a tag T with default 40 stores "40" under
                    // "BEAUTY_PARAM_T".
                    filterStore.manager.prefs.putString("BEAUTY_PARAM_" + tag, String.valueOf(progress));
                }
            } catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }
}
