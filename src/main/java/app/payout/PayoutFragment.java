/*
 * Drives the payout screen. loadInfo sends request 134, and its reply either opens the join dialog
 * through EmailVerificationController for a wallet not yet joined, or opens a bottom dialog that
 * bindView fills from the parsed wallet summary. bindView computes the payable amount from the
 * session's diamonds and payout rates and wires the option, menu and payout buttons. The reply to
 * request 136, which PayoutRequestCallback sends, clears payoutPending and on success rebinds the
 * same view with the new summary.
 */
package app.payout;

import app.base2.BaseGridController;
import app.base2.SessionState;
import app.call.ClickDispatcher;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import app.ui.DialogDismissHandler;
import app.util.AppGlobals.ActivityHolder;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.ViewHelper;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONException;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.CallCounter;
import com.mobile.eris.model.PayoutItem;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.profile.ScreenshotResultCallback;

public final class PayoutFragment extends BaseGridController implements ResponseHandler {
    /**
     * Set true after a successful payout and false when a new transactions dialog is built.
     */
    public boolean reloadNeeded;
    public AlertDialog dialog;
    public BaseActivity host;
    public CallCounter summary;
    /**
     * Time of the last accepted payout click, null before the first; PayoutButtonListener uses it
     * for its 2000 ms guard.
     */
    public Long lastPayoutClick;
    /**
     * True from the sending of request 136 until its reply; PayoutButtonListener and
     * PayoutRequestCallback read and write it while holding this fragment's lock.
     */
    public boolean payoutPending;
    public EmailVerificationController emailDialogController;
    public View rootView;
    public TextView payoutInfo;
    public ScreenshotResultCallback profile;

    /**
     * Fills a transactions view from summary, so summary and host must be set first. It can run
     * again on the same view, in which case it reuses the adapter.
     */
    public void bindView(View view) {
        rootView = view;

        Point point = AppUtils.getScreenSize(host);

        GridView gridView = view.findViewById(R.id.mon_trn_grid_view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        // More than five transactions get a third of the screen height, fewer get a quarter: on a
        // screen 1920px tall, 640px versus 480px.
        if (summary.getTransactions() != null && summary.getTransactions().size() > 5) {
            layoutParams.height = point.y / 3;
        } else {
            layoutParams.height = point.y / 4;
        }
        gridView.setLayoutParams(layoutParams);

        TextView mon_conversions_text = view.findViewById(R.id.mon_conversions_text);
        View mon_diamond_payment_conversions = view.findViewById(R.id.mon_diamond_payment_conversions);
        TextView mon_payment_method_text = view.findViewById(R.id.mon_payment_method_text);
        View mon_payment_method_layout = view.findViewById(R.id.mon_payment_method_layout);
        ImageView menu_icon = view.findViewById(R.id.mon_menu_icon);

        View mon_request_payout_layout = view.findViewById(R.id.mon_request_payout_layout);
        payoutInfo = view.findViewById(R.id.mon_request_payout_info);

        boolean emptyPayments = summary.getTransactions() == null || summary.getTransactions().size() == 0;

        // Diamond info from the server replaces the session account's value before the totals are
        // read.
        if (summary.getDiamondInfo() != null) {
            SessionState.DEFAULT.account.setDiamonds(summary.getDiamondInfo());
        }

        // Missing values count as zero, and a zero diamondAmount disables both the earnings text
        // and the payout section.
        int totalDiamonds = SessionState.DEFAULT.account.getDiamonds() != null && SessionState.DEFAULT.account.getDiamonds().getAmount() != null ? SessionState.DEFAULT.account.getDiamonds().getAmount() : 0;
        int earningAmount = SessionState.DEFAULT.settings.getPayoutRates().getPaymentAmount() != null ? SessionState.DEFAULT.settings.getPayoutRates().getPaymentAmount() : 0;
        int diamondAmount = SessionState.DEFAULT.settings.getPayoutRates().getDiamondAmount() != null ? SessionState.DEFAULT.settings.getPayoutRates().getDiamondAmount() : 0;

        TextView mon_all_diamond_text = view.findViewById(R.id.mon_all_diamond_text);
        TextView mon_all_earning_text = view.findViewById(R.id.mon_all_earning_text);

        mon_all_diamond_text.setText(String.valueOf(totalDiamonds));
        // Earnings are rounded from the exact ratio: 250 diamonds at 100 diamonds per 5 gives 2.5
        // * 5 = 12.5, shown as 13.
        if (diamondAmount > 0) {
            mon_all_earning_text.setText(String.valueOf(Math.round(((float) totalDiamonds / diamondAmount) * earningAmount)));
        }

        if (totalDiamonds >= diamondAmount && diamondAmount > 0) {
            mon_request_payout_layout.setVisibility(View.VISIBLE);

            payoutInfo.setVisibility(View.VISIBLE);
            payoutInfo.setText(AppUtils.getString(R.string.mon_payout_comm_warning));

            TextView mon_payout_diamond_text = view.findViewById(R.id.mon_payout_diamond_text);
            TextView mon_payout_earning_text = view.findViewById(R.id.mon_payout_earning_text);

            // Payout uses whole units only: 250 diamonds with a diamondAmount of 100 round down to
            // 200 diamonds, paying 200 / 100 * 5 = 10, which is less than the 13 shown as total
            // earnings.
            int payDiamond = ((totalDiamonds / diamondAmount) * diamondAmount);
            mon_payout_diamond_text.setText(String.valueOf(payDiamond));

            int payEarning = (payDiamond / diamondAmount) * earningAmount;
            mon_payout_earning_text.setText(String.valueOf(payEarning));

            // A new listener is set on each bind, carrying the amounts computed now.
            view.findViewById(R.id.mon_request_payout_button).setOnClickListener(new PayoutButtonListener(this, payDiamond, payEarning));
        } else {
            mon_request_payout_layout.setVisibility(View.GONE);
            payoutInfo.setVisibility(View.VISIBLE);
            // Below one full unit the payout section is hidden, and the warning shows the diamond
            // threshold.
            payoutInfo.setText(AppUtils.getString(R.string.mon_request_payout_warning, String.valueOf(diamondAmount)));

            // With nothing to pay and no past payments, the payment-method link is hidden as well.
            if (emptyPayments) {
                mon_payment_method_layout.setVisibility(View.GONE);
            }
        }

        if (emptyPayments) {
            view.findViewById(R.id.mon_grid_header_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.mon_grid_header_layout).setVisibility(View.VISIBLE);
            // The adapter is created once per dialog, because the 134 reply nulls it; later binds
            // only swap its items.
            if (adapter == null) {
                PayoutAdapter payoutAdapter = new PayoutAdapter(summary.getTransactions().toArray(new PayoutItem[0]), 0);
                payoutAdapter.activity = host;
                adapter = payoutAdapter;
                attachGrid(gridView);
            } else {
                adapter.setItems(summary.getTransactions().toArray(new PayoutItem[0]));
                adapter.notifyDataSetChanged();
            }
        }

        ViewHelper.underlineText(mon_conversions_text);
        ViewHelper.underlineText(mon_payment_method_text);

        mon_diamond_payment_conversions.setOnClickListener(new OptionClickListener(this, 0));
        mon_payment_method_layout.setOnClickListener(new OptionClickListener(this, 1));
        menu_icon.setOnClickListener(new ClickDispatcher(this, menu_icon, 11));
    }

    /**
     * Does nothing; the grid gets the full transaction array from bindView.
     */
    @Override
    public void loadPage(int page) {
    }

    /**
     * Sends request 134 with this fragment as handler; a failure to reach the loader is reported.
     */
    public void loadInfo() {
        try {
            // Requests run through the main activity's shared loader.
            ((ImageLoader) ((MainActivity) ActivityHolder.getInstance().activity).current.loader).execute(this, 134, true);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void onPostExecute(MainActivity parentActivity, int requestId, ServerResponse result) throws JSONException {
        if (requestId == 134) {
            if (result.isSuccess()) {
                summary = app.security.AppUtils.parseWalletInfo(result.getData());
                // A summary that fails to parse is treated like a wallet that has not joined.
                if (summary == null || !summary.isJoined()) {
                    // The controller is created once and reused, so each later join dialog
                    // replaces its joinDialog.
                    if (emailDialogController == null) {
                        emailDialogController = new EmailVerificationController(host);
                    }
                    EmailVerificationController controller = emailDialogController;
                    BaseActivity controllerActivity = controller.activity;
                    try {
                        // screen must be set before the join button can trigger request 135, whose
                        // success calls loadInfo.
                        controller.screen = this;

                        View view = controllerActivity.getViewFromLayout(R.layout.mon_ask_to_join_view, null);

                        TextView mon_join_termsconditions = view.findViewById(R.id.mon_join_termsconditions);
                        ViewHelper.underlineText(mon_join_termsconditions);

                        mon_join_termsconditions.setOnClickListener(new DialogButtonListener(controller, 1));
                        view.findViewById(R.id.mon_program_cancel).setOnClickListener(new DialogButtonListener(controller, 2));
                        view.findViewById(R.id.mon_program_join).setOnClickListener(new ClickDispatcher(controller, view, 12));

                        AlertDialog.Builder joining = new AlertDialog.Builder(controllerActivity, R.style.RoundedDialog);
                        joining.setView(view);
                        controller.joinDialog = joining.create();
                        controller.joinDialog.show();
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } else {
                    try {
                        // Clearing the adapter makes bindView build a new one for this dialog's
                        // grid instead of updating the old dialog's.
                        adapter = null;
                        reloadNeeded = false;
                        View dialog_view = host.getViewFromLayout(R.layout.mon_transactions_view, null);
                        AlertDialog.Builder listing = new AlertDialog.Builder(host, R.style.RoundedDialogNoTitleFullWidth);
                        listing.setView(dialog_view);
                        dialog = listing.create();

                        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
                        // The dialog sits at the bottom of the window, centred horizontally.
                        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        dialog.getWindow().setAttributes(wmlp);

                        dialog_view.findViewById(R.id.mon_transactions_top_layout).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        // bindView runs before show, so the dialog opens already filled, and
                        // rootView now points at this dialog's view.
                        bindView(dialog_view);
                        dialog.setOnDismissListener(new DialogDismissHandler(this, 1));
                        dialog.show();
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                }
            }
        } else if (requestId == 136) {
            // The reply ends the pending payout, so the button takes a new click again.
            payoutPending = false;
            if (result.isSuccess()) {
                reloadNeeded = true;
                summary = app.security.AppUtils.parseWalletInfo(result.getData());
                // Without a bound view, the new summary is stored but nothing is redrawn.
                if (rootView != null) {
                    bindView(rootView);
                }
            } else {
                // payoutInfo comes from the last bindView, and the server message replaces its
                // warning text.
                payoutInfo.setText(result.getMessage());
            }
        }
    }

    @Override
    public String onPreExecute(MainActivity parentActivity, int requestId, Object... postData) {
        if (requestId == 134) {
            return AppUtils.getString(R.string.server_mon_loadinfo);
        } else if (requestId == 136) {
            // The confirmed amounts become the query; for example, 200 and 10 give
            // ?type=D&diamondAmount=200&paymentAmount=10.
            return AppUtils.getString(R.string.server_mon_reqpayout) + "?type=D&diamondAmount=" + postData[0] + "&paymentAmount=" + postData[1];
        }

        return null;
    }
}
