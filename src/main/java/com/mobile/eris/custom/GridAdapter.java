package com.mobile.eris.custom;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.story.DeferredTask;

import java.util.Timer;
import java.util.regex.Pattern;

/**
 * Watches the user name field of an InputDialog: the OK button is enabled only while the text
 * matches the pattern, and a matching name is checked on the server when typing pauses.
 */
public final class GridAdapter implements TextWatcher {
    public final InputDialog dialog;
    public final EditText editText;
    public final Pattern pattern;

    public GridAdapter(InputDialog dialog, EditText editText, Pattern pattern) {
        this.dialog = dialog;
        this.editText = editText;
        this.pattern = pattern;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        AlertDialog alert = this.dialog.dialog;
        boolean valid = this.pattern.matcher(s.toString()).matches();
        if (alert != null && alert.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(valid);
        }
        // A valid name is asked of the server once typing pauses for 600 ms (DeferredTask 6: a
        // taken one is marked in the field).
        if (this.dialog.timer != null) {
            this.dialog.timer.cancel();
        }
        if (valid) {
            this.dialog.timer = new Timer();
            this.dialog.timer.schedule(new DeferredTask(this.editText, 6), 600);
        }
    }
}
