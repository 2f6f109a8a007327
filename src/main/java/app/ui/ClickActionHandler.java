/*
 * Click listener whose behaviour is chosen by kind. Kind 0 scans a ChatWindow's adapter for the
 * ChatRecord with the payload's chat id, stores position in memberCount and scrolls to the match.
 * Kind 1 asks a WordGameController to buy the letter at position, then dismisses the Dialog kept
 * as the payload view's tag. Other kinds treat position as a coin price: if the user's coin amount
 * covers it, the coin dialog closes and the ActionCallback runs; otherwise a missing-coins warning
 * is shown. Exceptions are reported to CrashReporter.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import app.base2.ActionCallback;
import app.base2.CoinDialogs;
import app.broadcast.game.BroadcastWordGame;
import app.broadcast.game.WordGameController;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.profile.UpdateUserFragment;

public final class ClickActionHandler
        implements View.OnClickListener {
    // selects which click behavior runs
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final int position;

    /**
     * The arguments map to owner, position, kind and payload in that order.
     */
    public ClickActionHandler(Object chatWindow, int position, int n, Object view) {
        this.kind = n;
        this.owner = chatWindow;
        this.position = position;
        this.payload = view;
    }

    /**
     * This constructor is fixed to kind 0. Its third argument is the position later saved into
     * memberCount, not a kind.
     */
    public ClickActionHandler(ChatWindow chatWindow, ChatRecord chatRecord, int n) {
        this.kind = 0;
        this.owner = chatWindow;
        this.payload = chatRecord;
        this.position = n;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    ChatWindow chatWindow = (ChatWindow) this.owner;
                    int i = 0;
                    try {
                        // The scan is linear and stops at the first record whose chat id matches.
                        // With no match, memberCount and the scroll position are left unchanged.
                        for (; i < chatWindow.adapter.getCount(); i++) {
                            Object object = chatWindow.adapter.getItem(i);
                            if (object != null && object instanceof ChatRecord) {
                                ChatRecord record = (ChatRecord) object;
                                // A payload with a null chat id throws at this call, and the catch
                                // ends the search.
                                if (((ChatRecord) this.payload).getChatId().equals(record.getChatId())) {
                                    // The stored position is read by NavigationClickListener kind
                                    // 0, which later scrolls back to it and resets memberCount to
                                    // 0.
                                    chatWindow.memberCount = this.position;
                                    chatWindow.scrollToPosition(i);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
            case 1:
                try {
                    ((WordGameController) this.owner).confirmBuyLetter(this.position);
                    ((Dialog) ((View) this.payload).getTag()).dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                {
                    int coinBalance;
                    int requiredCoins;
                    try {
                        coinBalance = UpdateUserFragment.getInstance().getCoinAmount();
                        // In this kind, position holds the price. For example, a balance of 40
                        // against a price of 50 shows the warning, while a balance of 50 passes
                        // because an equal balance counts as enough.
                        requiredCoins = this.position;
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                        return;
                    }

                    CoinDialogs dialogs = (CoinDialogs) this.owner;
                    try {
                        if (coinBalance >= requiredCoins) {
                            // The coin dialog closes before the callback runs. If dismiss throws,
                            // onConfirm is skipped and the error is reported.
                            dialogs.dialog.dismiss();
                            ((ActionCallback) this.payload).onConfirm();
                            return;
                        }
                        CoinDialogs.showWarning(R.string.coin_required_missing_coins);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    return;
                }
        }
    }
}
