/*
 * Handles a click for a NextMatchController, with the action number picking the response: dismiss
 * the dialog and activate, deactivate, show the viewer popup, or, for any other number, pay the
 * coin cost and send a gift. Each branch catches its own exceptions and reports them through
 * CrashReporter, so a failing click does not propagate.
 */
package app.broadcast;

import android.view.View;

import app.base2.CoinDialogs;
import app.util.CrashReporter;
import com.mobile.android.eris.R;
import com.mobile.eris.profile.UpdateUserFragment;

public final class BattleDialogClickListener implements View.OnClickListener {
    public final int action;
    public final NextMatchController dialog;

    public BattleDialogClickListener(NextMatchController dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 dismisses the dialog before calling setActive(true, true), while action 1 calls
        // setActive(false, true) and leaves the dialog as it is.
        switch (action) {
            case 0:
                final NextMatchController nmc = dialog;
                try {
                    nmc.dialog.dismiss();
                    nmc.setActive(true, true);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                return;
            case 1:
                final NextMatchController nmc2 = dialog;
                try {
                    nmc2.setActive(false, true);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                return;
            case 2:
                final NextMatchController nmc3 = dialog;
                try {
                    nmc3.showViewerPopup();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                return;
            // Every action value other than 0, 1 and 2 reaches this gift branch.
            default:
                final NextMatchController nmc4 = dialog;
                try {
                    UpdateUserFragment adFragment = UpdateUserFragment.getInstance();
                    // A balance equal to coinCost is enough; a smaller balance only shows the coin
                    // warning and sends nothing.
                    if (adFragment.getCoinAmount() >= nmc4.coinCost) {
                        nmc4.dialog.dismiss();
                        // The camera request goes out before the gift, after the dialog has been
                        // dismissed.
                        nmc4.broadcast.requestCamera(false);
                        // The gift keyword starts with the cost, so a coinCost of 50 gives
                        // "50@/nextmatch_gift.png".
                        String giftKeyword = nmc4.coinCost + "@/nextmatch_gift.png";
                        BroadcastChatController selfChat = nmc4.broadcast;
                        selfChat.requestManager.sendGiftCount(selfChat.broadcast.getBroadcastId(), null,
                                giftKeyword, 1, 4, null);
                    } else {
                        CoinDialogs.showWarning(R.string.nextmatch_coin_problem);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
        }
    }
}
