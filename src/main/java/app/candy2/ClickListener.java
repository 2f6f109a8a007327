/*
 * Handles taps for a CandyGameController according to mode. Mode 0 dismisses the controller's
 * dialog. Any other mode opens the game menu for the tapped view, which must be an ImageView.
 * Exceptions, including a failed cast, are caught in each branch.
 */
package app.candy2;

import android.view.View;
import android.widget.ImageView;

import app.util.CrashReporter;

public final class ClickListener implements View.OnClickListener {

    public final int mode;
    public final CandyGameController controller;

    public ClickListener(CandyGameController controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                try {
                    controller.dialog.dismiss();
                } catch (Exception e2) {
                    CrashReporter.instance.e(e2, true);
                }
                break;
            default:
                try {
                    CandyGameController.showGameMenu(controller, (ImageView) view);
                } catch (Exception e) {
                    CrashReporter.instance.e(e, true);
                }
                break;
        }
    }
}
