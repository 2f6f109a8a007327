/*
 * Click handler for buttons in the payout dialogs, whose action is fixed by the type passed at
 * construction. 0 dismisses the email dialog, 1 sends request 111 with BillingManager.instance as
 * handler through the main activity's loader, and any other value dismisses the join dialog.
 */
package app.payout;

import app.billing.BillingManager;
import app.storage.ImageLoader;
import app.util.AppGlobals.ActivityHolder;
import app.util.CrashReporter;

import android.view.View;

import com.mobile.eris.activity.MainActivity;

public final class DialogButtonListener implements View.OnClickListener {
    public final EmailVerificationController emailController;
    /**
     * EmailVerificationController uses 0 for its cancel button; PayoutFragment uses 1 for the
     * terms link and 2 for the join dialog's cancel button.
     */
    public final int handlerType;

    public DialogButtonListener(EmailVerificationController emailController, int type) {
        handlerType = type;
        this.emailController = emailController;
    }

    @Override
    public void onClick(View v) {
        switch (handlerType) {
            case 0:
                emailController.emailDialog.dismiss();
                break;
            case 1:
                try {
                    BillingManager terms = BillingManager.instance;
                    try {
                        // Requests run through the main activity's shared loader.
                        ((ImageLoader) ((MainActivity) ActivityHolder.getInstance().activity).current.loader).execute(terms, 111, true, "M");
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                emailController.joinDialog.dismiss();
                break;
        }
    }
}
