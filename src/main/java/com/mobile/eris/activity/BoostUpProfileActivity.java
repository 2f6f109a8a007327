/*
 * Lists boost-up offers and sends the purchase request for one of them. loadBoostPrices turns each
 * price-list entry of type "TS" into a tappable card. showBoostDialog compares the coin balance
 * with an offer's price and shows either a confirmation or a balance warning. As a
 * ResponseHandler, onPreExecute builds request 85 from duration, amount and description. On
 * success, onPostExecute stores the new balance, closes this screen and starts UpdateUserActivity
 * again with activeTabIndex 0.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Filter;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.chat.request.ResponseHandler;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

public class BoostUpProfileActivity extends BaseActivity implements ResponseHandler {
    /**
     * Filled in onCreate from the shared CallbackTask payload. A payload of another type makes the
     * cast throw, and onCreate's catch reports it before the toolbar and prices are set up.
     */
    public MainActivity mainActivity = null;

    /**
     * The balance comparison picks the dialog, and an equal balance counts as enough. With 50
     * coins and a price of 50 the confirmation appears. With 40 coins against 50 the warning
     * appears, and its text includes "40". A null price in the Filter makes intValue() throw.
     */
    public static void showBoostDialog(BoostUpProfileActivity boostUpProfileActivity, Filter filter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(boostUpProfileActivity, R.style.RoundedDialog);
        int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
        // Start of both messages: the price, a space and the account_coins string, with the offer
        // name added after it below.
        String str = filter.getCoins() + " " + AppUtils.getString(R.string.account_coins);
        AlertDialog create;
        if (coinAmount >= filter.getCoins().intValue()) {
            builder.setTitle(R.string.general_confirmation);
            builder.setMessage(str + ", " + filter.getName() + "\n\n" + AppUtils.getString(R.string.account_coins_boost_profile_confirm));
            // Only the confirm button gets the Filter, so the chosen offer travels with it. The
            // two dismiss listeners differ only by their code: 0 here, 1 in the warning.
            builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new MultiDialogConfirmListener(boostUpProfileActivity, filter, 0)).setNegativeButton(AppUtils.getString(R.string.general_later), new DialogDismissListener(0));
            create = builder.create();
        } else {
            builder.setTitle(R.string.general_warning);
            builder.setMessage(str + ", " + filter.getName() + "\n\n" + AppUtils.getString(R.string.account_coins_boost_profile_balance_problem, String.valueOf(coinAmount)));
            builder.setPositiveButton(AppUtils.getString(R.string.general_okay), new DialogActionListener(boostUpProfileActivity, 0)).setNegativeButton(AppUtils.getString(R.string.general_later), new DialogDismissListener(1));
            create = builder.create();
        }
        create.show();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            setContentView(R.layout.activity_boost_up_profile);
            this.mainActivity = (MainActivity) CallbackTask.getInstance().payload;
            Toolbar toolbar = (Toolbar) findViewById(R.id.boostProfileToolbar);
            toolbar.setTitle(AppUtils.getString(R.string.account_amount_coins, UpdateUserFragment.getInstance().getFormattedCoinAmount()));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            // Called last, once the toolbar exists. It has its own catch, so a bad price entry
            // never reaches the catch below.
            loadBoostPrices();
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            if (menuItem.getItemId() == android.R.id.home) {
                super.finish();
            }
            return super.onOptionsItemSelected(menuItem);
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
            return true;
        }
    }

    /**
     * Acts only on request 85 with a non-null, successful response. Other codes and failed
     * responses leave the screen open and unchanged.
     */
    @Override
    public final void onPostExecute(MainActivity mainActivity, int i, ServerResponse serverResponse) throws JSONException {
        // 85 is the boost up profile request
        if (i == 85 && serverResponse != null && serverResponse.isSuccess()) {
            if (!(serverResponse.getJson() == null || serverResponse.getJson().getJSONObject("data") == null)) {
                // The balance is stored on the session account before any screen is closed or
                // opened.
                SessionState.instance.account.updateBalance(app.security.AppUtils.parseCoinBalance(serverResponse.getJson().getJSONObject("data")));
            }
            super.finish();
            // An UpdateUserActivity still on the ActivityStack is closed before the new one
            // starts, so the old one does not stay under it.
            BaseActivity findActivityByClass = ActivityStack.findActivityByClass(UpdateUserActivity.class);
            if (findActivityByClass != null) {
                findActivityByClass.finish();
            }
            Intent intent = new Intent(getApplicationContext(), UpdateUserActivity.class);
            intent.putExtra("activeTabIndex", 0);
            startActivity(intent);
        }
    }

    /**
     * Returns null for any request other than 85. For 85, objArr must hold at least three values,
     * used in order as duration, amount and description, each appended in its string form. For
     * example, 7, 50 and "x" give the server path followed by
     * "?duration=7&amount=50&description=x".
     */
    @Override
    public final String onPreExecute(MainActivity mainActivity, int i, Object... objArr) {
        if (i != 85) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(AppUtils.getString(R.string.server_finance_boostupprofile, new Object[0]));
        builder.append("?duration=");
        builder.append(objArr[0]);
        builder.append("&amount=");
        builder.append(objArr[1]);
        builder.append("&description=");
        builder.append(objArr[2]);
        return builder.toString();
    }

    /**
     * Adds one card per "TS" entry of the session price list, in list order; a null or empty list
     * adds nothing. Each card holds a coin icon on the left, the offer name above its price in the
     * middle, and a boost icon on the right.
     */
    public final void loadBoostPrices() {
        try {
            List priceList = SessionState.instance.settings.getPriceList();
            if (priceList != null && priceList.size() > 0) {
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.price_boost_profile_layout);
                Iterator it = priceList.iterator();
                while (it.hasNext()) {
                    Filter filter = (Filter) it.next();
                    if ("TS".equals(filter.getType())) {
                        LinearLayout linearLayout2 = new LinearLayout(this);
                        linearLayout2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        linearLayout2.setOrientation(LinearLayout.VERTICAL);
                        TextView textView = new TextView(this);
                        textView.setTextSize(AppUtils.scaleTextSize(getApplicationContext(), getResources().getDimensionPixelSize(R.dimen.dynamic_title)));
                        textView.setTextColor(getResources().getColor(R.color.white));
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(filter.getName());
                        TextView textView2 = new TextView(this);
                        textView2.setTextSize(AppUtils.scaleTextSize(getApplicationContext(), getResources().getDimensionPixelSize(R.dimen.dynamic_detail)));
                        textView2.setTextColor(getResources().getColor(R.color.white));
                        textView2.setGravity(Gravity.CENTER);
                        textView2.setText(filter.getCoins() + " " + AppUtils.getString(R.string.account_coins));
                        linearLayout2.addView(textView);
                        linearLayout2.addView(textView2);
                        RelativeLayout relativeLayout = new RelativeLayout(this);
                        // The card gets LinearLayout parameters because its parent is a
                        // LinearLayout. The 15 dp margins above and below keep cards apart, and
                        // the 10 dp padding keeps the icons off the card edge.
                        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        int dpToPx = AppUtils.dpToPx(getApplicationContext(), 15);
                        int dpToPx2 = AppUtils.dpToPx(getApplicationContext(), 10);
                        layoutParams.setMargins(0, dpToPx, 0, dpToPx);
                        relativeLayout.setPadding(dpToPx2, dpToPx2, dpToPx2, dpToPx2);
                        relativeLayout.setLayoutParams(layoutParams);
                        relativeLayout.setBackground(getDrawable(R.drawable.background_price_page));
                        ImageView imageView = new ImageView(this);
                        imageView.setImageResource(R.drawable.icon_coins_yellow);
                        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 30), AppUtils.dpToPx(this, 30));
                        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        imageView.setLayoutParams(layoutParams3);
                        // The rule is added after setLayoutParams, but to the same object the view
                        // already holds, so the icon is still centered vertically at layout time.
                        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
                        relativeLayout.addView(imageView);
                        // The text column fills the card's width with no position rules, so its
                        // centered text lands between the two edge icons.
                        relativeLayout.addView(linearLayout2);
                        ImageView imageView2 = new ImageView(this);
                        imageView2.setImageResource(R.drawable.icon_boost_up);
                        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 40), AppUtils.dpToPx(this, 40));
                        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        imageView2.setLayoutParams(layoutParams5);
                        relativeLayout.addView(imageView2);
                        linearLayout.addView(relativeLayout);
                        relativeLayout.setOnClickListener(new ActivityClickListener(this, filter, 1));
                    }
                }
            }
        } catch (Throwable th) {
            // An error stops the loop here; cards already added stay on screen.
            CrashReporter.instance.reportSafely(th, true);
        }
    }
}
