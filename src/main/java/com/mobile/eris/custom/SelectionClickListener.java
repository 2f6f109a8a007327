/*
 * Click handler for rows built by OptionListAdapter, with its behaviour chosen by mode: 0 for a
 * list row, 1 for its check box, and any other value for a combo row.
 */
package com.mobile.eris.custom;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.CrashReporter;

public final class SelectionClickListener implements View.OnClickListener {
    public final int mode;
    public final OptionListAdapter owner;


    public SelectionClickListener(OptionListAdapter listAdapter, int i) {
        this.mode = i;
        this.owner = listAdapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                try {
                    // The check box is child 0 of the row. Flipping it by hand does not fire its
                    // own click listener, so the selection is recorded here.
                    CheckBox check = (CheckBox) ((LinearLayout) view).getChildAt(0);
                    check.setChecked(!check.isChecked());
                    OptionListAdapter.toggleSelection(this.owner, check);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(
                            e,
                            true
                    );
                }
                return;
            case 1:
                try {
                    // The box has already toggled before onClick runs, so its current state is
                    // what gets recorded.
                    OptionListAdapter.toggleSelection(this.owner, (CheckBox) view);
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                return;

            default:
                OptionListAdapter listAdapter = this.owner;
                InputDialog dialog = listAdapter.dialog;
                try {
                    ImageView icon = (ImageView) ((LinearLayout) view).getChildAt(0);
                    // The tick's id replaces the whole selection, making the choice single. The
                    // dialog is dismissed before its callback receives the type, the entered value
                    // and the full Rule list.
                    listAdapter.selectedIds.clear();
                    listAdapter.selectedIds.add(Integer.valueOf(icon.getId()));
                    dialog.dialog.dismiss();
                    dialog.callback.onInputConfirmed(null, dialog.getType(),
                            dialog.getEnteredValue(), listAdapter.items);
                } catch (Throwable e3) {
                    CrashReporter.instance.reportSafely(
                            e3,
                            true
                    );
                }
        }
    }
}
