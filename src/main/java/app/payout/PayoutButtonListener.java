/*
 * Asks for confirmation of a payout whose diamond and money amounts were fixed by
 * PayoutFragment.bindView, passing DialogManager a PayoutRequestCallback with those amounts. Like
 * that callback, it locks the fragment while reading and writing the fragment's payout fields.
 */
package app.payout;

import app.dialogs.DialogManager;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;

import android.view.View;

import com.mobile.android.eris.R;

public final class PayoutButtonListener implements View.OnClickListener {
    public final int diamonds;
    public final int earnings;
    public final PayoutFragment screen;

    public PayoutButtonListener(PayoutFragment remoteScreen, int currentDiamonds, int currentEarnings) {
        screen = remoteScreen;
        diamonds = currentDiamonds;
        earnings = currentEarnings;
    }

    @Override
    public void onClick(View v) {
        synchronized (screen) {
            try {
                // Clicks are ignored while a payout is pending or within 2000 ms of the last
                // accepted click. A click at 0 ms opens the dialog, one at 1500 ms does nothing,
                // and one at 2100 ms opens it again.
                if (!screen.payoutPending && (screen.lastPayoutClick == null || (DateUtils.currentTimeMillis() - screen.lastPayoutClick) > 2000)) {
                    screen.lastPayoutClick = DateUtils.currentTimeMillis();
                    screen.payoutPending = false;
                    String label = AppUtils.getString(R.string.mon_payout_confirmation, earnings, diamonds);
                    DialogManager.instance.showConfirmDialog(null, label, new PayoutRequestCallback(screen, diamonds, earnings));
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }
}
