/*
 * Shows the coin purchase screen and connects it to one of three store helpers, chosen by the
 * column of the saved location. onCreate reads the optional target profile, registers this
 * activity on the chosen helper and shows a progress bar. The first onResume checks that the store
 * is ready and requests the coin product ids. The helper then calls onProductsLoaded, which labels
 * the products and hands them to a UI task. While pendingPurchase is set, both back and home show
 * a payment warning instead of leaving.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Location2;
import com.mobile.eris.model.ProductPrice;

import java.util.ArrayList;
import java.util.Iterator;

import app.billing.BillingManager;
import app.billing.HuaweiPurchaseHelper;
import app.billing.PurchaseHandler;
import app.billing.PurchaseCallback;
import app.billing.StoreRequest;
import app.util3.AppUtils.PurchaseHelper;
import app.base2.SessionState;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;

public class TopUpCoinsActivity extends BaseActivity implements PurchaseCallback {

    public static final int NO_PROFILE_ID = 0;

    /**
     * The profile id is null when the extras carried no id, or when they carried 0.
     */
    public Long profileId = null;
    public String profileName = null;
    /**
     * Set on the first onResume, so products are requested only once for each instance of the
     * activity, even when it resumes again later.
     */
    public boolean coinsLoaded;
    public boolean pendingPurchase = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_top_up_coins);

            CallbackTask.getInstance();

            Toolbar toolbar = findViewById(R.id.topUpCoinsPageToolbar);
            toolbar.setTitle(AppUtils.getStringRes(R.string.account_coins_buy));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            if (getIntent().getExtras() != null) {
                profileId = getIntent().getExtras().getLong("PROFILE_ID");
                if (profileId == NO_PROFILE_ID) {
                    profileId = null;
                }
                profileName = getIntent().getExtras().getString("NAME");
            }

            pendingPurchase = false;

            // the store of the store type gets this screen before the profile info is saved
            Location2 location = SessionState.defaultState.settings.getLocation();
            // A missing location or column 0 uses BillingManager. Column 50256 uses
            // HuaweiPurchaseHelper. Any other nonzero column uses StoreRequest.
            if (location != null && location.getColumn() != 0) {
                Location2 currentLocation = SessionState.defaultState.settings.getLocation();
                if (currentLocation != null && currentLocation.getColumn() != 50256) {
                    StoreRequest.instance.activity = this;
                    // Every branch saves the same profile name and id, so the chosen helper
                    // differs only in which object gets this activity as its callback target.
                    PurchaseHandler.saveOtherProfileInfo(profileName, profileId);
                } else {
                    HuaweiPurchaseHelper.instance.activity = this;
                    PurchaseHandler.saveOtherProfileInfo(profileName, profileId);
                }
            } else {
                BillingManager.instance.activity = this;
                PurchaseHandler.saveOtherProfileInfo(profileName, profileId);
            }

            // The progress bar stays visible until onProductsLoaded hides it, or until onCreate
            // fails.
            showProgressBar();

            TextView paymentTerms = findViewById(R.id.payment_terms_conditions);
            ViewHelper.underlineText(paymentTerms);
            paymentTerms.setOnClickListener(new PaymentTermsClickListener(1));

            findViewById(R.id.coin_earning_layout).setVisibility(View.GONE);
        } catch (Throwable e) {
            hideProgressBar();
            showToast(e.getMessage());
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            if (!coinsLoaded) {
                coinsLoaded = true;
                Location2 location = SessionState.defaultState.settings.getLocation();
                boolean ready;
                // For a nonzero column, the store is treated as ready without a connection check.
                // Only the default billing path is asked to connect.
                if (location != null && location.getColumn() != 0) {
                    ready = true;
                } else {
                    ready = BillingManager.instance.ensureConnected(true);
                }
                if (ready) {
                    TopUpCoinsActivity.loadProductIds();
                } else {
                    // When the default billing cannot connect, an exit task is posted to run after
                    // one second instead of loading products.
                    new Handler().postDelayed(new AppExitTask(this), 1000L);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onProductsLoaded(ArrayList products) {
        try {
            hideProgressBar();
            Iterator it = products.iterator();
            while (it.hasNext()) {
                ProductPrice item = (ProductPrice) it.next();
                // Each product gets the same "C" label that loadProductIds passes to the SKU
                // query.
                item.setLabel("C");
            }
            TopUpCoinsActivity context = this;
            // Kind 4 of the UI task gets the labelled list. Running it through runOnUiThread keeps
            // the view updates on the main thread, whichever thread delivered the callback.
            UiUpdateTask task = new UiUpdateTask(context, products, 4);
            runOnUiThread(task);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onPurchaseFinished() {
        // Clearing the flag lets back and home leave the screen again.
        pendingPurchase = false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                if (pendingPurchase) {
                    TopUpCoinsActivity context = this;
                    PurchaseHelper.showPaymentWarning(context);
                } else {
                    finish();
                }
            }
            return super.onOptionsItemSelected(item);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
            return true;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 31 is passed to the purchase handler. Other results go only to the
        // default handling.
        if (requestCode == 31) {
            PurchaseHelper.handlePurchaseResult(data);
        }
    }

    @Override
    public final void onBackPressed() {
        if (pendingPurchase) {
            PurchaseHelper.showPaymentWarning(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the list of coin product ids and starts the SKU query under the "C" type. When the
     * settings hold no SKUs, it uses the seven built-in ids.
     */
    public static void loadProductIds() {
        ArrayList skuList = new ArrayList();
        SessionState state = SessionState.defaultState;
        if (AppUtils.isNullOrEmpty(state.settings.getCoinSkus())) {
            skuList.add("coin500");
            skuList.add("coin2000");
            skuList.add("coin5000");
            skuList.add("coin10000");
            skuList.add("coin15000");
            skuList.add("coin20000");
            skuList.add("coin50000");
        } else {
            String raw = state.settings.getCoinSkus();
            // The setting is a comma-separated list. "coin500,coin2000" gives two ids. The trim
            // applies to the whole string only, so text around each comma is kept as it is in each
            // id.
            String[] parts = raw.trim().split(",");
            for (String s : parts) {
                skuList.add(s);
            }
        }
        PurchaseHelper.querySkuDetails("C", skuList);
    }
}
