/*
 * Click handler that shows an info dialog whose message is the broadcast_wordgame_commission
 * string filled with the stored amount. RewardCallback attaches it to the help icon next to a
 * reward.
 */
package animation.reaction;

import android.view.View;

import app.dialogs.DialogManager;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;

public final class CommissionClickListener implements View.OnClickListener {
    public final int mode;
    public final int amount;

    public CommissionClickListener(int amount, int mode) {
        this.mode = mode;
        this.amount = amount;
    }

    @Override
    public final void onClick(View view) {
        int i = this.amount;
        // Every mode value, including 0, takes the same branch. Failures while building or showing
        // the dialog are reported, not thrown.
        switch (this.mode) {
            case 0:
            default:
                try {
                    DialogManager.showInfoDialog(AppUtils.getString(R.string.broadcast_wordgame_commission, String.valueOf(i)));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
        }
    }
}
