/*
 * Click handler that passes a fixed hour count to StoryDefinitionActivity.selectHours along with
 * the item list, label and view it was built with, choosing the hours by mode.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public final class StoryDurationListener implements View.OnClickListener {

    public final int durationMode;
    public final StoryDefinitionActivity activity;

    public final ArrayList items;
    public final TextView label;
    public final View view;

    public StoryDurationListener(StoryDefinitionActivity activity, ArrayList items, TextView label, View view, int mode) {
        this.durationMode = mode;
        this.activity = activity;
        this.items = items;
        this.label = label;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        switch (this.durationMode) {
            case 0:
                StoryDefinitionActivity.selectHours(activity, items, label, view, 24);
                break;
            case 1:
                StoryDefinitionActivity.selectHours(activity, items, label, view, 48);
                break;
            case 2:
                StoryDefinitionActivity.selectHours(activity, items, label, view, 6);
                break;
            // Modes 0, 1 and 2 give 24, 48 and 6 hours; any other mode, negatives included, gives
            // 12, so mode 3 or mode 7 both select 12.
            default:
                StoryDefinitionActivity.selectHours(activity, items, label, view, 12);
                break;
        }
    }

}
