/*
 * Show listener that gives a dialog window a fixed width and height in pixels the moment it
 * appears. Kinds 0 and 1 treat the target as the AlertDialog itself and do the same thing. Any
 * other kind treats the target as a BroadcastSharingController: it resizes that controller's
 * sharing dialog, then registers the dialog with the activity's broadcast controller. The creator
 * supplies the sizes; for example, the help dialog passes 90% of the screen width and 70% of its
 * height.
 */
package app.broadcast.game;

import app.broadcast.BroadcastSharingController;
import app.util.CrashReporter;

import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

// dialog size sync
public final class DialogSizer implements DialogInterface.OnShowListener {

    public final int width;
    public final int height;
    public final Object target;
    public final int kind;

    public DialogSizer(Object object, int width, int height, int kind) {
        this.kind = kind;
        this.target = object;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0:
                try {
                    // This runs after the window is shown, so these sizes replace whatever size
                    // the dialog's own layout picked.
                    Window window = ((AlertDialog) target).getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    window.setAttributes(layoutParams);
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 1:                try {
                Window window = ((AlertDialog) target).getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = width;
                layoutParams.height = height;
                window.setAttributes(layoutParams);
            } catch (final Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
                break;
            default:
                // This cast sits outside the try block, so a target of another type throws to the
                // caller.
                BroadcastSharingController owner = (BroadcastSharingController)(target);
                try {

                    WindowManager.LayoutParams layoutParams = owner.sharingDialog.getWindow().getAttributes();
                    layoutParams.width = width;
                    layoutParams.height = height;
                    owner.sharingDialog.getWindow().setAttributes(layoutParams);
                    // Registration comes only after the resize. An exception in either step skips
                    // it.
                    owner.activity.broadcastController.addDialog(owner.sharingDialog);
                } catch (final Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }
}
