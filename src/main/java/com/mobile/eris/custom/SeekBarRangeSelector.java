/*
 * A vertical label and value pair whose tap inflates an InputDialog. The dialog gets the key, the
 * label, the current value and seek bar bounds derived from the key. When the dialog's value is
 * confirmed, it is shown only if the registered listener accepts it, or if no listener is set.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Rule;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.CrashReporter;

/**
 * A label with a number or a range ("18 - 35") under it. A tap opens the InputDialog's seek bars
 * (two for the range keys, "..._between_..." and "..._AGES", one otherwise); the value its
 * listener accepts is shown.
 */
public class SeekBarRangeSelector extends LinearLayout {
    public final TextView label;
    public final TextView valueLabel;
    public String key;
    public ActionListener listener;

    public SeekBarRangeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = AppUtils.dpToPx(context, 10);
        setPadding(pad, pad, pad, pad);
        this.label = new TextView(context);
        this.label.setTextColor(getResources().getColor(R.color.profilePageLabel));
        this.valueLabel = new TextView(context);
        this.valueLabel.setTextColor(getResources().getColor(R.color.profilePageValue));
        addView(this.label);
        addView(this.valueLabel);
        setOnClickListener(v -> openDialog());
    }

    public SeekBarRangeSelector setValues(String labelText, String value) {
        this.label.setText(labelText);
        // AppUtils.safeString is applied to the value before it is shown.
        this.valueLabel.setText(AppUtils.safeString(value));
        return this;
    }

    /**
     * This is the same as setValues under a second name.
     */
    public SeekBarRangeSelector setLabelAndValue(String labelText, String value) {
        return setValues(labelText, value);
    }

    public SeekBarRangeSelector registerListener(String key, ActionListener listener) {
        this.key = key;
        this.listener = listener;
        return this;
    }

    /**
     * This is the same as registerListener under a second name.
     */
    public SeekBarRangeSelector registerOnclickListener(String key, ActionListener listener) {
        return registerListener(key, listener);
    }

    /** The bounds of the key's values: index is the lowest, path the highest. */
    private List<Rule> bounds() {
        // A null key is treated as empty, which gives the default bounds 0..20000 and a single
        // bar.
        String k = this.key == null ? "" : this.key.toLowerCase();
        // The first match wins, checked in the order age, height, weight. For example,
        // "search_between_AGES" lowercases to a key containing "age", so it gets 18..99, and since
        // it also contains "between" it gets two bars.
        int min = k.contains("age") ? 18 : k.contains("height") ? 100 : k.contains("weight") ? 30 : 0;
        int max = k.contains("age") ? 99 : k.contains("height") ? 250 : k.contains("weight") ? 200 : 20000;
        boolean range = k.contains("between") || k.contains("ages");
        List<Rule> options = new ArrayList<>();
        // One Rule is made per bar, and each gets the same lowest (index) and highest (path)
        // bound.
        for (int i = 0; i < (range ? 2 : 1); i++) {
            Rule rule = new Rule(0);
            rule.setIndex(min);
            rule.setPath(String.valueOf(max));
            options.add(rule);
        }
        return options;
    }

    private void openDialog() {
        try {
            // A new dialog is inflated on each tap, with no parent view.
            InputDialog dialog = (InputDialog) LayoutInflater.from(getContext()).inflate(R.layout.input_dialog, null).findViewById(R.id.input_dialog);
            String value = this.valueLabel.getText().toString();
            dialog.configure(this.key, this.label.getText().toString(), value.isEmpty() ? "" : value, null, bounds(), null,
                    (input, type, entered, options) -> {
                        // Without a listener the value is always accepted; otherwise the
                        // listener's boolean decides, and a rejected value leaves the old text in
                        // place.
                        boolean accepted = this.listener == null || this.listener.onInputConfirmed(this, type, entered, options);
                        if (accepted) {
                            this.valueLabel.setText(entered);
                        }
                        return accepted;
                    });
            dialog.dialog.show();
        } catch (Throwable th) {
            // Any failure while building or showing the dialog is reported instead of thrown.
            CrashReporter.instance.reportSafely(th, true);
        }
    }
}
