/*
 * Handles the two option links on the payout screen. Category 0 builds, in code, a dialog listing
 * ten diamond-to-money conversion rows from the session's payout rates. Any other category opens
 * PaymentMethodActivity with the wallet summary's email. Both branches run inside try blocks that
 * report exceptions, so a missing rate or summary leaves the screen unchanged rather than
 * crashing.
 */
package app.payout;

import app.base2.SessionState;
import app.util.AppUtils;
import app.util.CrashReporter;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PaymentMethodActivity;
import com.mobile.eris.model.Limits;

public final class OptionClickListener implements View.OnClickListener {
    public final PayoutFragment screen;
    /**
     * PayoutFragment passes 0 for the conversions link and 1 for the payment-method link; every
     * non-zero value takes the default branch.
     */
    public final int category;

    public OptionClickListener(PayoutFragment remoteScreen, int type) {
        screen = remoteScreen;
        category = type;
    }

    @Override
    public void onClick(View v) {
        // The fragment's host activity is the context for every view, dialog and intent built
        // here.
        BaseActivity listeningActivity = screen.host;

        switch (category) {
            case 0:
                try {
                    AlertDialog.Builder notice = new AlertDialog.Builder(listeningActivity, R.style.RoundedDialog);
                    notice.setTitle(AppUtils.getString(R.string.mon_diamond_earning_conversions));
                    Limits dynamicprms = SessionState.DEFAULT.settings.getPayoutRates();
                    LinearLayout container = new LinearLayout(listeningActivity);
                    container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    container.setOrientation(LinearLayout.VERTICAL);

                    // These are unboxed in the multiplications below, so a null rate throws and
                    // the exception is reported instead of the dialog appearing.
                    Integer diamondPayment = dynamicprms.getDiamondAmount();
                    Integer paymentAmount = dynamicprms.getPaymentAmount();

                    int pad = AppUtils.dpToPx(listeningActivity, 16);
                    // Bottom padding is double the 16dp used on the other sides.
                    container.setPadding(pad, pad, pad, 2 * pad);
                    // Row i shows diamondAmount * i on the left and paymentAmount * i on the
                    // right. With rates 100 and 5, row 3 reads 300 and 15, and row 10 reads 1000
                    // and 50.
                    for (int i = 1; i <= 10; i++) {
                        LinearLayout subContainer = new LinearLayout(listeningActivity);
                        subContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        subContainer.setOrientation(LinearLayout.HORIZONTAL);
                        // A weight sum of 3 is split one each among the diamond group, the arrow
                        // and the money group.
                        subContainer.setWeightSum(3);
                        ImageView firstImageView = new ImageView(listeningActivity);
                        TextView firstTextView = new TextView(listeningActivity);
                        ImageView imageView = new ImageView(listeningActivity);
                        ImageView thirdImage = new ImageView(listeningActivity);
                        TextView thirdTextView = new TextView(listeningActivity);

                        firstTextView.setTextColor(listeningActivity.getResources().getColor(R.color.defaultTextColor));
                        thirdTextView.setTextColor(listeningActivity.getResources().getColor(R.color.defaultTextColor));

                        firstImageView.setImageDrawable(listeningActivity.getDrawable(R.drawable.icon_diamond_blue));
                        // String.valueOf on the products gives plain integers with no number
                        // formatting.
                        firstTextView.setText(String.valueOf(diamondPayment * i));
                        imageView.setImageDrawable(listeningActivity.getDrawable(R.drawable.icon_right_circle));
                        thirdImage.setImageDrawable(listeningActivity.getDrawable(R.drawable.icon_dollar));
                        thirdTextView.setText(String.valueOf(paymentAmount * i));

                        // Both currency icons are 18dp squares; the variable is then reused to
                        // make the arrow between them 22dp.
                        int wh = AppUtils.dpToPx(listeningActivity, 18);
                        firstImageView.setLayoutParams(new LinearLayout.LayoutParams(wh, wh));
                        thirdImage.setLayoutParams(new LinearLayout.LayoutParams(wh, wh));

                        wh = AppUtils.dpToPx(listeningActivity, 22);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(wh, wh));

                        firstTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        thirdTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        int lrgap = AppUtils.dpToPx(listeningActivity, 2);
                        ((LinearLayout.LayoutParams) firstTextView.getLayoutParams()).leftMargin = lrgap;
                        // The arrow gets a 16dp left margin and weight 1, so it takes a share of
                        // the spare row width beside its fixed 22dp.
                        lrgap = AppUtils.dpToPx(listeningActivity, 16);
                        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).leftMargin = lrgap;
                        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).weight = 1;

                        ((LinearLayout.LayoutParams) firstImageView.getLayoutParams()).gravity = Gravity.CENTER;
                        ((LinearLayout.LayoutParams) firstTextView.getLayoutParams()).gravity = Gravity.CENTER;
                        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.CENTER;
                        ((LinearLayout.LayoutParams) thirdImage.getLayoutParams()).gravity = Gravity.CENTER;
                        ((LinearLayout.LayoutParams) thirdTextView.getLayoutParams()).gravity = Gravity.CENTER;

                        LinearLayout first = new LinearLayout(listeningActivity);
                        first.setOrientation(LinearLayout.HORIZONTAL);
                        first.addView(firstImageView);
                        first.addView(firstTextView);
                        // Zero width with weight 1 makes the diamond group's width come from the
                        // row's weight split rather than from its content.
                        first.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));
                        ((LinearLayout.LayoutParams) first.getLayoutParams()).weight = 1;

                        LinearLayout third = new LinearLayout(listeningActivity);
                        third.setOrientation(LinearLayout.HORIZONTAL);
                        third.addView(thirdImage);
                        third.addView(thirdTextView);
                        third.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT));

                        // The money group matches the diamond group's zero width and weight 1 and
                        // is pushed 16dp away from the arrow.
                        lrgap = AppUtils.dpToPx(listeningActivity, 16);
                        ((LinearLayout.LayoutParams) third.getLayoutParams()).leftMargin = lrgap;
                        ((LinearLayout.LayoutParams) third.getLayoutParams()).weight = 1;
                        // Each row sits 10dp below the previous one; the first row sits 10dp below
                        // the container's padding.
                        int tb = AppUtils.dpToPx(listeningActivity, 10);
                        ((LinearLayout.LayoutParams) subContainer.getLayoutParams()).topMargin = tb;

                        subContainer.addView(first);
                        subContainer.addView(imageView);
                        subContainer.addView(third);

                        container.addView(subContainer);
                    }

                    // The dialog has only a title and the row container; no buttons are added.
                    notice.setView(container);

                    AlertDialog dialog = notice.create();
                    dialog.show();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            default:
                try {
                    Intent paymentActivity = new Intent(listeningActivity, PaymentMethodActivity.class);
                    // The payment-method screen receives the wallet email under the extra key
                    // monEmail; a null summary throws here and is reported.
                    paymentActivity.putExtra("monEmail", screen.summary.getEmail());

                    listeningActivity.startActivity(paymentActivity);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
}
