package app.candy2;

import android.view.View;
import android.widget.AdapterView;

import app.util.CrashReporter;

/**
 * The candy dialog's level spinner (kind 1): picking a level loads it into the dialog.
 * (app.story.ItemSelectListener, the contact picker's callback, is another type.)
 */
public final class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    public final BroadcastCandyDialog dialog;
    public final int kind;

    public ItemSelectListener(BroadcastCandyDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (position != dialog.selectedIndex && position < dialog.levels.size()) {
                dialog.selectedIndex = position;
                dialog.loadLevel(dialog.levels.get(position));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
