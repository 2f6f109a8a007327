/*
 * Drives the relation search in two steps. Action 0 builds a dialog whose button gets a new
 * listener with action 1 and whose field gets a SearchTextWatcher. Action 1 runs the search,
 * reading the term from the activity's subtitle field rather than from the text field. The
 * activity's dialog field links the steps: it is set when the dialog is built and dismissed when a
 * search starts.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;
import com.mobile.eris.profile.RelationListPresenter;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class RelationClickListener implements View.OnClickListener {
    public final RelationListActivity activity;
    public final int action;

    public RelationClickListener(RelationListActivity relationListActivity, int i) {
        this.action = i;
        this.activity = relationListActivity;
    }

    @Override
    public final void onClick(View view) {
        RelationListActivity relationListActivity = this.activity;
        // action 0 opens the search dialog, any other action runs the search
        switch (this.action) {
            case 0:
                int i = RelationListActivity.UNSET;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(relationListActivity, R.style.RoundedDialog);
                    View parent = relationListActivity.getViewFromLayout(Integer.valueOf(R.layout.relation_search_view), null);
                    builder.setView(parent);
                    AppCompatButton searchButton = (AppCompatButton) parent.findViewById(R.id.relation_search_button);
                    EditText chatListEditView = (EditText) parent.findViewById(R.id.relation_search_text);
                    searchButton.setOnClickListener(new RelationClickListener(relationListActivity, 1));
                    chatListEditView.addTextChangedListener(new SearchTextWatcher(relationListActivity, searchButton, 1));
                    // A term already held in subtitle is put back into the field, with the cursor
                    // at its end.
                    if (!AppUtils.isEmpty(relationListActivity.subtitle)) {
                        chatListEditView.setText(relationListActivity.subtitle);
                        chatListEditView.setSelection(chatListEditView.getText().length());
                    }
                    relationListActivity.dialog = builder.create();
                    // Feature 1 is Window.FEATURE_NO_TITLE. It is requested before show because
                    // window features must be requested before the dialog's content is set.
                    relationListActivity.dialog.requestWindowFeature(1);
                    // Showing a dialog on a finishing activity can throw, so the dialog is only
                    // shown while the activity is still active.
                    if (!relationListActivity.isFinishing()) {
                        relationListActivity.dialog.show();
                    }
                    // Posted so it runs after the current layout pass, once the field is attached.
                    // Action 1 then focuses the field and later shows the keyboard.
                    chatListEditView.post(new EditTextFocusRunnable(relationListActivity, chatListEditView, 1));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            default:
                try {
                    // A null or one-character term such as "a" shows an error toast and leaves the
                    // dialog open.
                    if (relationListActivity.subtitle == null || relationListActivity.subtitle.length() < 2) {
                        relationListActivity.showToast(AppUtils.getString(R.string.signup_name_error));
                        return;
                    }
                    relationListActivity.dialog.dismiss();
                    RelationListPresenter relationListPresenter = relationListActivity.relationPresenter;
                    relationListPresenter.searchWord = relationListActivity.subtitle;
                    // Selections from the previous result list are cleared and the selection bar
                    // updated before page 0 of the new search loads.
                    relationListPresenter.selectedIds.clear();
                    relationListPresenter.updateSelectionBar();
                    relationListPresenter.loadPage(0);
                    relationListActivity.finished = true;
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
        }
    }
}
