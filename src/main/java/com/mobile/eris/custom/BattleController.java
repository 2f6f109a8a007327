package com.mobile.eris.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.SeekBar;

/**
 * The number fields of an InputDialog range: a number typed within min..max moves its seek bar
 * (whose listener then updates the dialog's values).
 */
public final class BattleController implements TextWatcher {
    public final EditText lowText;
    public final int min;
    public final int max;
    public final SeekBar lowBar;
    public final boolean singleValue;
    public final EditText highText;
    public final SeekBar highBar;

    public BattleController(EditText lowText, int min, int max, SeekBar lowBar, boolean singleValue, EditText highText, SeekBar highBar) {
        this.lowText = lowText;
        this.min = min;
        this.max = max;
        this.lowBar = lowBar;
        this.singleValue = singleValue;
        this.highText = highText;
        this.highBar = highBar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        move(this.lowText, this.lowBar);
        if (!this.singleValue) {
            move(this.highText, this.highBar);
        }
    }

    private void move(EditText text, SeekBar bar) {
        try {
            int value = Integer.parseInt(text.getText().toString().trim());
            if (value >= this.min && value <= this.max && bar.getProgress() != value) {
                bar.setProgress(value);
            }
        } catch (NumberFormatException ignored) {
            // not a whole number yet: the bar stays where it is
        }
    }
}
