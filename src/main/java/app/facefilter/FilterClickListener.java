package app.facefilter;

import android.view.View;

import app.util.CrashReporter;

/**
 * Clicks of a slider filter (beauty, reshape, lipstick, blusher): 0 its cell opens the adjust
 * dialog (the first opening turns the filter on), 1 the dialog's apply button keeps the filter on
 * and closes the dialog, 2 the disable button turns it off and closes the dialog.
 */
public final class FilterClickListener implements View.OnClickListener {
    public final FaceFilterPanel panel;
    public final int kind;

    public FilterClickListener(FaceFilterPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        try {
            switch (kind) {
                case 0:
                    FaceFilterPanel.showDialog(panel);
                    return;
                case 1:
                    panel.enable();
                    break;
                default:
                    panel.disable();
                    break;
            }
            if (panel.dialog != null) {
                panel.dialog.dismiss();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
