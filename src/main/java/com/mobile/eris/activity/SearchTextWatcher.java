/*
 * Watches a search field in one of two modes. In mode 0 it filters a ContactListActivity's
 * contacts on each change and shows the search icon only for non-blank text. In other modes it
 * stores the trimmed text as a RelationListActivity's subtitle and shows the search button once
 * the text reaches two characters. Only afterTextChanged does any work.
 */
package com.mobile.eris.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class SearchTextWatcher implements TextWatcher {

    public final int mode;
    public final BaseActivity host;
    /**
     * The target view is an EditText in mode 0 and an AppCompatButton in other modes.
     */
    public final TextView view;

    public SearchTextWatcher(BaseActivity contactListActivity, TextView searchText, int controller) {
        this.mode = controller;
        this.host = contactListActivity;
        this.view = searchText;
    }

    /**
     * These four helpers have empty bodies, so the before and during change callbacks have no
     * effect in any mode.
     */
    private void ignoreFirst(CharSequence s, int start, int count, int after) {
    }

    private void ignoreSecond(CharSequence s, int start, int before, int count) {
    }

    private void skipBeforeChange(CharSequence s, int start, int count, int after) {
    }

    private void skipTextChange(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
            case 0:
                // Falls through to the empty default branch, which does nothing more.
                ignoreFirst(s, start, count, after);
            default:
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                ignoreSecond(s, start, before, count);
            default:
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (mode) {
            case 0: {
                EditText editText = (EditText) view;
                // The term stays null if the field has no text, and it is then passed to the
                // filter unchanged.
                String term = null;
                boolean isEmpty;
                try {
                    if (editText.getText() != null) {
                        term = editText.getText().toString();
                    }
                    isEmpty = AppUtils.isBlank(term);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    // After a read failure, break leaves the switch, so the icon and the filter
                    // are not touched.
                    break;
                }

                ContactListActivity activity = (ContactListActivity) host;
                try {
                    if (!isEmpty) {
                        activity.searchIcon.setVisibility(View.VISIBLE);
                    } else {
                        activity.searchIcon.setVisibility(View.GONE);
                    }

                    // The filter runs for blank terms too, with the icon hidden in that case.
                    activity.listController.filterContacts(term);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            default:
                hastag_search(s);
        }
    }

    private void hastag_search(Editable s) {
        int len;
        try {
            RelationListActivity relationListActivity = (RelationListActivity) this.host;
            // The subtitle is trimmed, but the length check uses the raw text. For example, "  a"
            // has length 3 and shows the button while the subtitle is "a".
            relationListActivity.subtitle = s.toString().trim();
            len = s.length();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }

        // The cast happens outside both try blocks, so a wrong view type is not caught here.
        AppCompatButton search = (AppCompatButton) this.view;

        try {
            if (len >= 2) {
                search.setVisibility(View.VISIBLE);

            } else {
                // INVISIBLE hides the button but keeps its space in the layout, so the views
                // around it do not shift.
                search.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
