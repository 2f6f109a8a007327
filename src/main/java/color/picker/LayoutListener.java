/*
 * One-shot layout callback that places the hue cursor and the saturation/brightness target once
 * the dialog's views are measured. It then unregisters itself, so later layouts do not run it
 * again.
 */
package color.picker;

import android.view.View;
import android.view.ViewTreeObserver;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ColorPickerDialog picker;
    public final View view;

    public LayoutListener(ColorPickerDialog picker, View view) {
        this.picker = picker;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        this.picker.updateHueCursor();
        this.picker.updateSatBriTarget();
        this.view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
