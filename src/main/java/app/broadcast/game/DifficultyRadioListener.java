/*
 * Fills the duration, points and limit fields of the options screen with a preset for the chosen
 * difficulty. It records the choice as spinnerScores on the owning BroadcastJBlockOptions. It also
 * reads, and may clear, the owner's three custom timing values, which decide whether any preset is
 * written.
 */
package app.broadcast.game;

import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;

import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class DifficultyRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final BroadcastJBlockOptions owner;
    public final RadioGroup difficultyGroup;
    public final AppCompatEditText durationField;
    public final AppCompatEditText pointsField;
    public final AppCompatEditText limitField;

    public DifficultyRadioListener(BroadcastJBlockOptions owner, RadioGroup difficultyGroup,
                            AppCompatEditText durationField, AppCompatEditText pointsField, AppCompatEditText limitField) {
        this.owner = owner;
        this.difficultyGroup = difficultyGroup;
        this.durationField = durationField;
        this.pointsField = pointsField;
        this.limitField = limitField;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        try {
            // An untagged group means the change should apply presets, so the custom values are
            // zeroed first and the check below then always passes.
            if (this.difficultyGroup.getTag() == null) {
                this.owner.restartSeconds = 0;
                this.owner.timeoutPercent = 0;
                this.owner.timeoutSeconds = 0;
            }

            // Preset values are only filled in while no custom values are set.
            if (this.owner.restartSeconds != 0 || this.owner.timeoutPercent != 0 || this.owner.timeoutSeconds != 0) {
                return;
            }

            // An unknown checkedId leaves spinnerScores as it was, so the previous difficulty's
            // preset is written again.
            if (checkedId == R.id.broadcast_jblock_definition_radio_easy) {
                this.owner.spinnerScores = 0;
            } else if (checkedId == R.id.broadcast_jblock_definition_radio_hard) {
                this.owner.spinnerScores = 1;
            } else if (checkedId == R.id.broadcast_jblock_definition_radio_veryhard) {
                this.owner.spinnerScores = 2;
            }

            int duration = 0;
            int points;
            int limit;

            // Worked presets as duration, points and limit: case 0 gives 30, 120, 30; case 1 gives
            // 54, round(1.6*54*2)=173, 108; case 2 gives 72, round(1.2*72*2)=173,
            // round(72*1.5*2)=216.
            switch (this.owner.spinnerScores) {
                case 0: {
                    points = Math.round(120);
                    limit = Math.round(15 * 2.0f);
                    duration = 30;
                    break;
                }
                case 1: {
                    duration = Math.round(54.0f);
                    float floatDuration = duration;
                    points = Math.round(1.6f * floatDuration * 2.0f);
                    limit = Math.round(floatDuration * 2.0f);
                    break;
                }
                case 2: {
                    duration = Math.round(72.0f);
                    float floatDuration = duration;
                    points = Math.round(1.2f * floatDuration * 2.0f);
                    limit = Math.round(floatDuration * 1.5f * 2.0f);
                    break;
                }
                // Any other spinnerScores value leaves duration at its initial 0 and writes zero
                // to all three fields.
                default: {
                    limit = 0;
                    points = 0;
                }
            }
            this.durationField.setText(String.valueOf(duration));
            this.pointsField.setText(String.valueOf(points));
            this.limitField.setText(String.valueOf(limit));

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
