/*
 * Handles the Yes button of DialogManager's update prompt (type 0) and profile-photo request (type
 * 1). Type 0 dismisses updateDialog and starts checkInAppUpdate on the stored activity. Any other
 * type opens UpdateUserActivity with activeTabIndex 2 and then dismisses profilePhotoDialog.
 * Exceptions in either branch are reported and do not leave the click.
 */
package app.dialogs;

import app.util.CrashReporter;

import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.UpdateUserActivity;

public final class UpdateOrProfileListener implements DialogInterface.OnClickListener {

    public final BaseActivity activity;
    public final DialogManager dialogManager;
    public final int type;

    public UpdateOrProfileListener(DialogManager dialogManager, BaseActivity activity, int type) {
        this.type = type;
        this.dialogManager = dialogManager;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (type) {
            case 0: {
                DialogManager dialogManager = this.dialogManager;
                try {
                    dialogManager.updateDialog.dismiss();
                    dialogManager.checkInAppUpdate(activity);
                } catch (Exception e) {
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.reportSafely(e, true);
                }
                break;
            }
            default: {
                BaseActivity activity = this.activity;
                try {
                    Intent intent = new Intent(activity, UpdateUserActivity.class);
                    intent.putExtra("activeTabIndex", 2);
                    // The activity starts before the dismissal, so if startActivity throws,
                    // profilePhotoDialog stays open and the exception is reported.
                    activity.startActivity(intent);
                    dialogManager.profilePhotoDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.reportSafely(e, true);
                }
            }
        }
    }
}
