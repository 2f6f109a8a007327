package app.facefilter;

import android.widget.CompoundButton;

/**
 * Switches of the filter adjust dialog: 0 "default values" puts every slider back to its default
 * when checked, 1 (beauty only) turns the beauty effects on or off.
 */
public final class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FaceFilterPanel panel;
    public final int kind;

    public FilterCheckListener(FaceFilterPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 0) {
            if (checked) {
                panel.applyState(3);
            }
            return;
        }
        panel.applyState(checked ? 5 : 6);
    }
}
