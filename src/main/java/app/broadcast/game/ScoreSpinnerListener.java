/*
 * Keeps six score spinners in strictly increasing order and turns their current choices into the
 * score table string stored in BroadcastJBlockOptions.settings.label. On each selection it checks
 * the order. If the order is broken, it resets all six to a fixed default layout and shows a
 * toast. It then rebuilds the string from scoreLabels.
 */
package app.broadcast.game;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class ScoreSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final BroadcastJBlockOptions owner;
    public final Spinner scoreSpinner1;
    public final Spinner scoreSpinner2;
    public final Spinner scoreSpinner3;
    public final Spinner scoreSpinner4;
    public final Spinner scoreSpinner5;
    public final Spinner scoreSpinner6;
    /**
     * Label text for each spinner position; each spinner's selected position indexes into this
     * array.
     */
    public final String[] scoreLabels;

    public ScoreSpinnerListener(BroadcastJBlockOptions owner, Spinner scoreSpinner1, Spinner scoreSpinner2,
                         Spinner scoreSpinner3, Spinner scoreSpinner4,
                         Spinner scoreSpinner5, Spinner scoreSpinner6, String[] scoreLabels) {
        this.owner = owner;
        this.scoreSpinner1 = scoreSpinner1;
        this.scoreSpinner2 = scoreSpinner2;
        this.scoreSpinner3 = scoreSpinner3;
        this.scoreSpinner4 = scoreSpinner4;
        this.scoreSpinner5 = scoreSpinner5;
        this.scoreSpinner6 = scoreSpinner6;
        this.scoreLabels = scoreLabels;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // A tagged item view skips the order check; its tag is cleared in the else branch
            // instead.
            if (view.getTag() == null) {
                // Scores must strictly increase; otherwise the default selection is restored.
                if (scoreSpinner1.getSelectedItemPosition() < scoreSpinner2.getSelectedItemPosition()
                        && scoreSpinner2.getSelectedItemPosition() < scoreSpinner3.getSelectedItemPosition()
                        && scoreSpinner3.getSelectedItemPosition() < scoreSpinner4.getSelectedItemPosition()
                        && scoreSpinner4.getSelectedItemPosition() < scoreSpinner5.getSelectedItemPosition()
                        && scoreSpinner5.getSelectedItemPosition() < scoreSpinner6.getSelectedItemPosition()) {
                } else {
                    scoreSpinner1.setTag("default");
                    scoreSpinner2.setTag("default");
                    scoreSpinner3.setTag("default");
                    scoreSpinner4.setTag("default");
                    scoreSpinner5.setTag("default");
                    scoreSpinner6.setTag("default");
                    // The default positions 1, 3, 5, 6, 7, 8 are strictly increasing, so they pass
                    // the check above; they need scoreLabels to hold at least nine entries.
                    scoreSpinner1.setSelection(1);
                    scoreSpinner2.setSelection(3);
                    scoreSpinner3.setSelection(5);
                    scoreSpinner4.setSelection(6);
                    scoreSpinner5.setSelection(7);
                    scoreSpinner6.setSelection(8);
                    this.owner.activity.showToast(AppUtils.getString(R.string.jblock_definition_invalid_score));
                }
            } else {
                view.setTag(null);
            }

            // Builds the string "1:a,2:b,…,6:f" with no trailing comma. A position outside
            // scoreLabels throws, and the catch below leaves the score table (settings.label) unchanged.
            String def = "1:" + this.scoreLabels[scoreSpinner1.getSelectedItemPosition()] + ",";
            def += "2:" + this.scoreLabels[scoreSpinner2.getSelectedItemPosition()] + ",";
            def += "3:" + this.scoreLabels[scoreSpinner3.getSelectedItemPosition()] + ",";
            def += "4:" + this.scoreLabels[scoreSpinner4.getSelectedItemPosition()] + ",";
            def += "5:" + this.scoreLabels[scoreSpinner5.getSelectedItemPosition()] + ",";
            def += "6:" + this.scoreLabels[scoreSpinner6.getSelectedItemPosition()];

            // After a reset in this call, the string is built from the default positions, because
            // setSelection has already changed what each spinner reports.
            BroadcastJBlockOptions.settings.label = def;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
