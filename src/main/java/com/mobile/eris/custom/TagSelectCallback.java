package com.mobile.eris.custom;

import com.mobile.eris.model.Rule;

import java.util.List;

/**
 * Receives the tags chosen in the tag picker for a TextWithLabel: the field shows their names
 * and its listener gets the comma separated ids with the chosen rules.
 */
public final class TagSelectCallback {
    public final TextWithLabel view;
    public final ActionListener result;
    public final String type;

    public TagSelectCallback(TextWithLabel view, ActionListener result, String type) {
        this.view = view;
        this.result = result;
        this.type = type;
    }

    public void onTagsSelected(String ids, List<Rule> chosen) {
        StringBuilder names = new StringBuilder();
        for (Rule rule : chosen) {
            names.append(names.length() > 0 ? ", " : "").append(rule.getPath());
        }
        this.view.getTextView().setText(names.toString());
        this.result.onInputConfirmed(this.view, this.type, ids, chosen);
    }
}
