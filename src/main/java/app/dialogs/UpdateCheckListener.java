/*
 * Handles dialog buttons through the shared DialogManager.instance rather than a manager passed
 * in. Type 0 dismisses updateDialog and runs checkInAppUpdate for the stored MainActivity. Any
 * other type requests Play's in-app review flow, gives the result to ReviewTaskCallback, and then
 * dismisses rateDialog.
 */
package app.dialogs;

import app.util.CrashReporter;

import android.content.DialogInterface;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.mobile.eris.activity.MainActivity;

public final class UpdateCheckListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int type;

    /**
     * Both branches only store the activity; the type alone decides the behavior later in onClick.
     */
    public UpdateCheckListener(MainActivity activity, int type) {
        this.type = type;
        switch (type) {
            case 1: {
                DialogManager dialogManager = DialogManager.instance;
                this.activity = activity;
                break;
            }
            default: {
                DialogManager dialogManager = DialogManager.instance;
                this.activity = activity;
                break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (type) {
            case 0: {
                DialogManager dialogManager = DialogManager.instance;
                try {
                    // Dismissing first means the update prompt is closed even if the update check
                    // that follows fails.
                    dialogManager.updateDialog.dismiss();
                    dialogManager.checkInAppUpdate(activity);
                } catch (Exception e) {
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.reportSafely(e, true);
                }
                return;
            }
            default: {
                DialogManager dialogManager = DialogManager.instance;
                try {
                    MainActivity mainActivity = activity;
                    // The review request has its own catch, so a failure to start the review is
                    // reported and rateDialog is still dismissed afterwards.
                    try {
                        ReviewManager manager = ReviewManagerFactory.create(mainActivity);
                        manager.requestReviewFlow().addOnCompleteListener(new ReviewTaskCallback(manager, mainActivity));
                    } catch (Exception e) {
                        CrashReporter crashReporter = CrashReporter.instance;
                        crashReporter.reportSafely(e, true);
                    }
                    dialogManager.rateDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter crashReporter = CrashReporter.instance;
                    crashReporter.reportSafely(e, true);
                }
                return;
            }
        }
    }
}
