/*
 * Handles the two buttons of the photo-delete confirmation dialog built by
 * PhotoDeleteButtonListener. Action 0 (the No button) only refreshes the selection count on the
 * owner's ChatPhotoController. Any other action first sends command 9 for that controller through
 * the ImageLoader of the MainActivity held in CallbackTask's payload, and then refreshes the count
 * the same way.
 */
package app.ui;

import android.content.DialogInterface;

import com.mobile.eris.activity.MainActivity;

import app.storage.ImageLoader;
import app.util.CallbackTask;
import app.util.CrashReporter;

public final class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final PhotoDeleteButtonListener owner;

    public ConfirmDeleteClickListener(PhotoDeleteButtonListener host , int action){
        this.action = action;
        this.owner = host;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int i) {
        // Only 0 is matched explicitly, so the Yes button's 1 and every other value take the
        // default branch.
        switch(action) {
            case 0: {
                try {
                    owner.photoSet.updateSelectionCount(owner.host , true);
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                break;
            }
            default: {
                try {
                    ChatPhotoController handler = owner.photoSet;
                    // If the payload is not a MainActivity, the cast throws, the error is
                    // reported, and the count refresh after the command is skipped.
                    MainActivity ma = (MainActivity) CallbackTask.getInstance().payload;

                    ((ImageLoader) ma.loaderHolder.loader).sendCommand(handler, 9, true);

                    owner.photoSet.updateSelectionCount(owner.host , true);
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
            }
        }
    }

}
