/*
 * Fills two text views of the owning listener with the account's current diamond and coin balances
 * once the call succeeds. Nothing runs on failure, so the views then keep their old amounts.
 */
package base;

import android.widget.TextView;

import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.broadcast.ChatOrPopupClickListener;
import app.util.CrashReporter;

import com.mobile.eris.profile.UpdateUserFragment;

/**
 * After diamonds were converted to coins from the coin dialog (kind 1): its diamond and coin
 * amounts show the account's new balances.
 */
public final class ListenerCallback implements AsyncCallback {
    public final ChatOrPopupClickListener owner;
    public final int kind;

    public ListenerCallback(ChatOrPopupClickListener owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onSuccesfull(Object... params) {
        try {
            SessionState session = SessionState.DEFAULT;
            // A missing diamond balance or missing meta leaves the amount null. The setText calls
            // below show a null amount as 0.
            Integer diamonds = session.account.getDiamondBalance() == null ? null : session.account.getDiamondBalance().getAmount();
            Integer coins = session.account.getMeta() == null ? null : session.account.getMeta().getCoins();
            UpdateUserFragment fragment = UpdateUserFragment.getInstance();
            ((TextView) this.owner.badge).setText(fragment.getFormattedAmount(diamonds == null ? 0 : diamonds));
            ((TextView) this.owner.group).setText(fragment.getFormattedAmount(coins == null ? 0 : coins));
        } catch (Exception e) {
            // Any exception, such as a badge or group view that is not a TextView, is reported
            // instead of thrown.
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onFailed(Object... params) {
    }
}
