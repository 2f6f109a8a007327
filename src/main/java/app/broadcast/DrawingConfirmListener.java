/*
 * Handles the confirm button of a drawing dialog. It dismisses the dialog and can close the face
 * mask sharing UI. If the broadcast has audio enabled, it turns audio on again on the panel.
 * Finally it starts drawing on the paint view with the panel's activity. Any failure is reported
 * and not rethrown.
 */
package app.broadcast;

import android.content.DialogInterface;

import com.mobile.eris.drawing.PaintView;

import app.util.CrashReporter;

public final class DrawingConfirmListener implements DialogInterface.OnClickListener {

    public final BroadcastPanel broadcast;

    public final boolean stopOnConfirm;

    public final PaintView paintView;

    public DrawingConfirmListener(BroadcastPanel panel, boolean stopFlag, PaintView canvas) {
        this.broadcast = panel;
        this.stopOnConfirm = stopFlag;
        this.paintView = canvas;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        try {
            dialog.dismiss();
            if (this.stopOnConfirm) {
                this.broadcast.getFaceMaskSettings().dismissSharingUi();
            }
            if (this.broadcast.broadcast.isAudioEnabled()) {
                this.broadcast.setAudioEnabled(true);
            }
            this.paintView.initDrawing(this.broadcast.activity);
        } catch (Exception ee) {
            CrashReporter.instance.reportSafely(ee, true);
        }
    }
}
