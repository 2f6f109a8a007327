/*
 * Handles a dialog button press by dismissing the dialog and then acting on a mode fixed at
 * construction: mode 0 leads to photo validation, mode 1 opens the VIP screen, and any other mode
 * finishes the activity. Errors are reported to CrashReporter instead of propagating.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;
import com.mobile.eris.activity.VipActivity;

import app.base2.SessionState;
import app.dialogs.DialogManager;
import app.util.CrashReporter;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final BaseActivity activity;

    public DialogClickListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                BaseActivity baseActivity = this.activity;
                try {
                    dialog.dismiss();
                    // Null and empty photo arrays are treated alike: both show the profile-photo
                    // prompt instead of opening PhotoValidatorActivity.
                    if (SessionState.DEFAULT.account.getPhotos() == null || SessionState.DEFAULT.account.getPhotos().length == 0) {
                        DialogManager.instance.showProfilePhotoDialog();
                    } else {
                        baseActivity.startActivity(new Intent(baseActivity, PhotoValidatorActivity.class));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 1:
                BaseActivity baseActivity2 = this.activity;
                try {
                    dialog.dismiss();
                    baseActivity2.startActivity(new Intent(baseActivity2, VipActivity.class));
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                }
                return;
            // Any mode other than 0 or 1 ends up here and closes the activity the listener was
            // built with.
            default:
                try {
                    dialog.dismiss();
                    activity.finish();
                } catch (Exception e3) {
                    CrashReporter.instance.reportSafely(e3, true);
                }
                return;
        }
    }
}
