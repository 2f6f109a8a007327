package com.mobile.eris.custom;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.regex.Pattern;

/**
 * Watches the user name field of an InputDialog: the OK button is enabled only while the text
 * matches the pattern.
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
        if (alert != null && alert.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(this.pattern.matcher(s.toString()).matches());
        }
    }
}
