/*
 * Each click inflates a fresh input dialog, fills it from the field's current label, text, note,
 * selection list and size limit, and shows it. The dialog's confirm lambda hands the input to the
 * field's own iResult listener. Only a value that listener accepts is written back into the
 * field's text.
 */
package com.mobile.eris.custom;

import android.view.LayoutInflater;
import android.view.View;

import com.mobile.android.eris.R;

import app.util.CrashReporter;

/**
 * Opens the InputDialog of a TextWithLabel (its type, label, value, note and options). A value
 * its listener accepts is shown in the field.
 */
public final class CallCounter implements View.OnClickListener {
    public final TextWithLabel owner;
    public final LayoutInflater inflater;
    public final String type;
    public final TextWithLabel view;
    public final TagSelectCallback tagCallback;

    public CallCounter(TextWithLabel owner, LayoutInflater inflater, String type, TextWithLabel view, TagSelectCallback tagCallback) {
        this.owner = owner;
        this.inflater = inflater;
        this.type = type;
        this.view = view;
        this.tagCallback = tagCallback;
    }

    @Override
    public void onClick(View v) {
        try {
            // A new dialog is inflated on every click, so nothing carries over between opens. The
            // null parent leaves the inflated layout unattached here.
            InputDialog dialog = (InputDialog) this.inflater.inflate(R.layout.input_dialog, null).findViewById(R.id.input_dialog);
            dialog.configure(this.type, TextWithLabel.getLabelView(this.view).getText().toString(),
                    this.view.getTextView().getText().toString(), this.view.note, this.view.selectionList,
                    this.view.maxStringSize, (input, type, value, options) -> {
                        // With no iResult set, every value counts as accepted. Otherwise the
                        // field's listener decides, and it receives the field itself as the view.
                        boolean accepted = this.view.iResult == null || this.view.iResult.onInputConfirmed(this.view, type, value, options);
                        if (accepted) {
                            this.view.getTextView().setText(value);
                        }
                        return accepted;
                    });
            dialog.dialog.show();
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }
}
