/*
 * Chooses behaviour from a mode fixed at construction. For any mode other than 0 and 1 it fetches
 * the clicked position's item, discards it, and reports anything thrown.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.util.CrashReporter;

/** Item click listener whose modes 0 and 1 do nothing. */
public final class EmptyItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Set once in the constructor and read on every click; ContactShareController passes 0.
     */
    public final int mode;

    public EmptyItemClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0:
                onTapPrimary(parent, view, position, id);
                break;
            case 1:
                onTapSecondary(parent, view, position, id);
                break;
            default:
                try {
                    // The result is unused; an out-of-range position or adapter failure is
                    // reported, not propagated.
                    parent.getItemAtPosition(position);
                } catch (Throwable err) {
                    CrashReporter.instance.reportSafely(err, true);
                }
        }
    }

    private void onTapPrimary(AdapterView<?> parent, View view, int position, long id) {
        // intentionally empty
    }

    private void onTapSecondary(AdapterView<?> parent, View view, int position, long id) {
        // intentionally empty
    }
}
