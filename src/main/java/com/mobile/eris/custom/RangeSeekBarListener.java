/*
 * Copies seek bar moves made by the user into an InputDialog. The low bar sets dialog.progress and
 * the high bar sets dialog.maxValue, and each also writes its number into its paired text field.
 */
package com.mobile.eris.custom;

import android.widget.EditText;
import android.widget.SeekBar;

/**
 * The seek bars of an InputDialog range: a moved bar writes its value (never below min) to its
 * text field and to the dialog's low (progress) or high (maxValue) value.
 */
public final class RangeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final InputDialog dialog;
    public final int lowBarId;
    public final EditText lowText;
    public final int highBarId;
    public final EditText highText;
    public final int min;
    public final int max;
    public final boolean singleValue;

    public RangeSeekBarListener(InputDialog dialog, int lowBarId, EditText lowText, int highBarId, EditText highText, int min, int max, boolean singleValue) {
        this.dialog = dialog;
        this.lowBarId = lowBarId;
        this.lowText = lowText;
        this.highBarId = highBarId;
        this.highText = highText;
        this.min = min;
        this.max = max;
        this.singleValue = singleValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // Progress set from code is ignored, so code that positions the bars does not overwrite
        // the dialog's values.
        if (!fromUser) {
            return;
        }
        // The value is clamped to min..max: with 18..99, a value of 5 shows 18 and a value of 120
        // shows 99.
        int shown = Math.max(this.min, Math.min(this.max, value));
        if (seekBar.getId() == this.lowBarId) {
            this.dialog.progress = shown;
            this.lowText.setText(String.valueOf(shown));
        } else if (!this.singleValue && seekBar.getId() == this.highBarId) {
            this.dialog.maxValue = shown;
            this.highText.setText(String.valueOf(shown));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
