package app.payout;

import app.base2.AsyncCallback;
import app.storage.ImageLoader;
import app.util.AppGlobals.ActivityHolder;
import app.util.CrashReporter;

import com.mobile.eris.activity.MainActivity;

/**
 * Confirm-dialog callback that sends one payout request (id 136) with the diamond and earning
 * amounts fixed when the payout button was clicked.
 */
public final class PayoutRequestCallback implements AsyncCallback {
    public final int diamonds;
    public final int earnings;
    public final PayoutFragment screen;

    public PayoutRequestCallback(PayoutFragment remoteScreen, int currentDiamonds, int currentEarnings) {
        screen = remoteScreen;
        diamonds = currentDiamonds;
        earnings = currentEarnings;
    }

    @Override
    public void onSuccesfull(Object... args) {
        try {
            synchronized (screen) {
                // A repeated success callback sends nothing while a request is pending; the reply
                // to request 136 clears this flag.
                if (screen.payoutPending)
                    return;

                screen.payoutPending = true;
                // Requests run through the main activity's shared loader.
                ((ImageLoader) ((MainActivity) ActivityHolder.getInstance().activity).current.loader).execute(screen, 136, true, diamonds, earnings);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onFailed(Object... args) {

    }
}
