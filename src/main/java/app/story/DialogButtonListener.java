package app.story;

import android.view.View;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;

import app.storage.ImageLoader;
import app.util.CrashReporter;

/**
 * Buttons of the story share dialog. Mode 0 (apply) saves the story's settings (request 125,
 * type 4) and closes the dialog; mode 1 closes the contact picker.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final StoryShareDialog dialog;
    public final int mode;

    public DialogButtonListener(StoryShareDialog dialog, int mode) {
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        try {
            if (mode == 0) {
                StoryActivity activity = dialog.applyListener.activity;
                ((ImageLoader) MainActivity.services.requests).sendRequest(activity, 125, false, 4, dialog.settings);
                dialog.shareDialog.dismiss();
            } else {
                dialog.popupDialog.dismiss();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
