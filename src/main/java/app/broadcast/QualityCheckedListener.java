/*
 * Writes a quality preset into the shared static cachedSettings when a radio button is checked. It
 * then shows the quality hint, hands the settings to selectResolution and clears the owner's
 * changed flag.
 */
package app.broadcast;

import android.view.View;
import android.widget.RadioGroup;

import com.mobile.android.eris.R;

public final class QualityCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final ResolutionDialogFragment owner;
    public final View view;

    public QualityCheckedListener(ResolutionDialogFragment owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each preset uses a square width and height with a larger maximum height: low 320 with
        // 480, normal 480 with 720, high 720 with 1080. The bitrate grows with each step.
        if (group.getCheckedRadioButtonId() == R.id.radioGrpLowQuality) {
            // Select low quality
            ResolutionDialogFragment.cachedSettings.setQuality("low");
            ResolutionDialogFragment.cachedSettings.setBitrate(628736);
            ResolutionDialogFragment.cachedSettings.setWidth(320);
            ResolutionDialogFragment.cachedSettings.setHeight(320);
            ResolutionDialogFragment.cachedSettings.setMaxHeight(480);
        } else if (group.getCheckedRadioButtonId() == R.id.radioGrpNormalQuality) {
            // Select normal quality
            ResolutionDialogFragment.cachedSettings.setQuality("normal");
            ResolutionDialogFragment.cachedSettings.setBitrate(1048576);
            ResolutionDialogFragment.cachedSettings.setWidth(480);
            ResolutionDialogFragment.cachedSettings.setHeight(480);
            ResolutionDialogFragment.cachedSettings.setMaxHeight(720);
        } else if (group.getCheckedRadioButtonId() == R.id.radioGrpHighQuality) {
            // Select high quality
            ResolutionDialogFragment.cachedSettings.setQuality("high");
            ResolutionDialogFragment.cachedSettings.setBitrate(1638400);
            ResolutionDialogFragment.cachedSettings.setWidth(720);
            ResolutionDialogFragment.cachedSettings.setHeight(720);
            ResolutionDialogFragment.cachedSettings.setMaxHeight(1080);
        }
        // If none of the three ids is checked, cachedSettings keeps its earlier values, and the
        // hint and selection still run with them.
        ResolutionDialogFragment.showQualityHint(view, ResolutionDialogFragment.cachedSettings);
        owner.selectResolution(ResolutionDialogFragment.cachedSettings);
        // Cleared after selectResolution, so a value set during that call does not survive.
        owner.changed = false;
    }

}
