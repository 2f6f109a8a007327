/*
 * Handles the confirm button of a paid message prompt. It compares the user's coin balance with
 * the message price. When coins are short, it shows a warning whose positive button runs
 * ActionClickListener kind 0 to open the top-up screen. Otherwise it sends the message through the
 * ChatInputPanel and subtracts the price from the account's counter.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.profile.UpdateUserFragment;

import app.base2.SessionState;
import app.broadcast.BroadcastChatController;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class CoinBalanceConfirmListener implements DialogInterface.OnClickListener {
    /**
     * The panel supplies the target profile, the send methods and messageSubType. For gift and
     * special messages, that field must hold a decimal coin count.
     */
    public final ChatInputPanel fragment;
    /**
     * When both flags are set, the message is sent as a gift ("G"). Either flag adds
     * messageSubType to the price.
     */
    public final boolean isGift;
    public final boolean isSpecial;
    /**
     * The text to send. It may be null. It is rewritten only when it contains image markup.
     */
    public final String message;
    public final BaseActivity activity;

    public CoinBalanceConfirmListener(ChatInputPanel fragment, boolean isGift, boolean isSpecial, String message, BaseActivity activity) {
        this.fragment = fragment;
        this.isGift = isGift;
        this.isSpecial = isSpecial;
        this.message = message;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {

        final Activity activity = this.activity;
        try {
            // The balance is read fresh from the UpdateUserFragment singleton on each click, not
            // cached.
            final int currentCoins = UpdateUserFragment.getInstance().getCoinAmount();
            SessionState session = SessionState.DEFAULT;
            // Price is the message filter's coin amount (the price the prompt showed). For a gift
            // or special message, messageSubType parsed as a coin count is added, for example 5 +
            // "20" = 25. A null price or a non-numeric subtype throws, which is reported, and the
            // dialog stays open.
            Integer coinsLeft = session.settings.getCoinFilter();
            if (isGift || isSpecial) {
                int messageCoins = Integer.parseInt(fragment.messageSubType);
                coinsLeft += messageCoins;
            }

            // Example: a balance of 20 against a price of 25 shows the warning. Nothing is sent or
            // deducted, and the prompt dismisses afterwards.
            if (currentCoins < coinsLeft) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.RoundedDialog);
                builder.setTitle(R.string.general_warning);

                builder.setMessage(AppUtils.getString(R.string.msg_filter_coin_balance_problem, String.valueOf(currentCoins)));
                String positiveAction = AppUtils.getString(R.string.general_okay);
                String negativeAction = AppUtils.getString(R.string.general_later);
                // The positive button receives this listener, so ActionClickListener kind 0 can
                // reach the captured activity for the top-up launch.
                builder.setPositiveButton(positiveAction, new ActionClickListener(this, 0))
                       .setNegativeButton(negativeAction, new DialogActionListener(1));

                // The warning is built even for a finishing activity, but it is only shown when
                // the activity is not finishing.
                if (!activity.isFinishing()) {
                    builder.create().show();
                }
            } else {
                String msg = message;
                if (!isGift && !isSpecial) {
                    // A message that is neither a gift nor special goes out through sendText with
                    // type "C".
                    fragment.sendText(fragment.chatActivity, fragment.targetProfileId, msg, "C");
                } else {
                    if (msg != null && msg.contains("<img")) {
                        // Image markup without a diamond attribute gets one, and the first "<img "
                        // is rewritten. For example, with subtype "20", "<img src" becomes "<img
                        // diamond="20"  paidmsg="true"  src". Markup that already has the
                        // attribute is left alone.
                        if (!msg.contains("diamond=")) {
                            String messageSubType = fragment.messageSubType;
                            StringBuilder sb = new StringBuilder();
                            sb.append("<img diamond=\"");
                            sb.append(messageSubType);
                            sb.append("\"  paidmsg=\"true\"  ");
                            String replacement = sb.toString();
                            msg = msg.replaceFirst("<img ", replacement);
                        }
                    }
                    String messageType = "S";
                    if (isGift) {
                        messageType = "G";
                    }
                    fragment.createMessage(null, fragment.targetProfileId, msg, messageType, fragment.messageSubType, 0);
                }
                // The full price, including any added subtype coins, is subtracted after the
                // message is handed off.
                BroadcastChatController.subtractCount(session.account.getProfileId(), coinsLeft);
            }
            // Both branches dismiss here. Any exception above skips this line, so the prompt stays
            // open.
            dialog.dismiss();
        } catch (Exception ex) {
            CrashReporter.instance.report(ex, true);
        }
    }
}
