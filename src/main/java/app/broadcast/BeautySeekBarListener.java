/*
 * Turns seek bar movement into beauty filter settings. The bar's tag picks the value: crop goes to
 * the overlay's crop ratio, and the other known tags set a static default on MagicBeautyFilter
 * before the overlay reapplies beauty settings. The raw progress is then saved in the filter
 * preferences under a key built from the tag.
 */
package app.broadcast;

import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import app.base2.PrefsManager;
import app.base2.StoryPrefs;
import app.call.BroadcastOverlay;
import app.util.CrashReporter;

import com.seu.magicfilter.advanced.MagicBeautyFilter;

public final class BeautySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final BroadcastOverlay filterController;

    /**
     * Unchecked only when the user drags a bar, whichever bar it is.
     */
    public final SwitchCompat switchView;

    public BeautySeekBarListener(BroadcastOverlay overlay, SwitchCompat switchCompat) {
        this.filterController = overlay;
        this.switchView = switchCompat;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            // Maps progress to a fraction on the assumption that the bar's maximum is 100; for
            // example, 35 becomes 0.35.
            float newLevel2 = ((float) progress) / 100.0f;
            if ("CROP_LEVEL".equals(seekBar.getTag())) {
                this.filterController.applyCropRatio(newLevel2);
            } else {
                if ("TONE_LEVEL".equals(seekBar.getTag())) {
                    MagicBeautyFilter.defaultToneLevel = newLevel2;
                } else if ("BEAUTY_LEVEL".equals(seekBar.getTag())) {
                    MagicBeautyFilter.defaultBeautyLevel = newLevel2;
                } else if ("BRIGHTNESS_LEVEL".equals(seekBar.getTag())) {
                    MagicBeautyFilter.defaultBrightLevel = newLevel2;
                } else if ("STEP_OFFSET".equals(seekBar.getTag())) {
                    MagicBeautyFilter.defaultStepoffset = newLevel2;
                }
                // Runs for every tag except crop, including an unrecognized tag that changed no
                // default.
                this.filterController.applyBeautySettings();
            }
            StoryPrefs storyPrefs = PrefsManager.getInstance().filterStore;
            String tag = (String) seekBar.getTag();
            // The key is BEAUTY_PARAM_ plus the tag, so a tone bar at 35 stores "35" under
            // BEAUTY_PARAM_TONE_LEVEL; a null tag gives BEAUTY_PARAM_null.
            storyPrefs.manager.prefs.putString("BEAUTY_PARAM_" + tag, String.valueOf(progress));
            // Progress set from code is also stored; only a user change unchecks the switch.
            if (fromUser) {
                this.switchView.setChecked(false);
            }
        } catch (Exception ee) {
            // A failure, such as a tag that is not a String, is reported and not rethrown from the
            // callback.
            CrashReporter.instance.reportSafely(ee, true);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
