/*
 * Shows the VIP membership screen: a five-page pager with dot indicators, an activate button, and
 * plan prices fetched from the store. onCreate reads an optional profile id and name and registers
 * this activity with the purchase backend chosen by the session location's column, then saves that
 * profile info. The first onResume loads plans, connecting to billing first when needed.
 * onProductsLoaded labels and sorts the plans and posts them to the UI thread. While pendingExit
 * is true, back and up show a payment warning instead of leaving.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.billing.BillingManager;
import app.billing.HuaweiPurchaseHelper;
import app.billing.PurchaseCallback;
import app.billing.PurchaseHandler;
import app.billing.StoreRequest;
import com.mobile.android.eris.R;
import com.mobile.eris.custom.CustomViewPager;
import com.mobile.eris.model.ProductPrice;
import com.mobile.eris.model.Location2;
import com.mobile.eris.profile.VipPagerAdapter;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.AppGlobals.ErrorHandler;
import app.util3.AppUtils.PurchaseHelper;
import app.base2.SessionState;

import java.util.ArrayList;
import java.util.Collections;

public class VipActivity extends BaseActivity implements PurchaseCallback {
    /**
     * Set on the first onResume, so plans are fetched only once per instance.
     */
    public boolean loaded;
    public boolean pendingExit = false;
    /**
     * Null when there is no PROFILE_ID extra or when it is 0.
     */
    public Long profileId = null;
    public String profileName = null;
    public AlertDialog dialog;
    public CustomViewPager viewPager;
    public VipPagerAdapter pagerAdapter;
    public ImageView[] indicatorDots;
    public LinearLayout indicatorLayout;
    public int pageCount;

    public static final int INITIAL_PAGE = 0;

    @Override
    public void finish() {
        super.finish();
        // A dialog still showing is dismissed so its window does not outlive the activity;
        // onDestroy repeats the same check.
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
    }

    @Override
    public void onPurchaseFinished() {
        this.pendingExit = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super sees every result; only code 31 also goes to PurchaseHelper.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 31) {
            PurchaseHelper.handlePurchaseResult(data);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.pendingExit) {
            PurchaseHelper.showPaymentWarning(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_vip);
            CallbackTask.getInstance();
            Toolbar toolbar = (Toolbar) findViewById(R.id.vipPageToolbar);
            toolbar.setTitle(AppUtils.getString(R.string.account_vip_membership));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            if (getIntent().getExtras() != null) {
                // getLong gives 0 for a missing key and 0 is turned into null, so a profile id of
                // 0 cannot be passed on.
                long id = getIntent().getExtras().getLong("PROFILE_ID");
                this.profileId = id;
                if (id == 0L) {
                    this.profileId = null;
                }
                this.profileName = getIntent().getExtras().getString("NAME");
            }
            this.pendingExit = false;
            Long otherProfileId = this.profileId;
            String otherProfileName = this.profileName;
            // Remember which profile the VIP page was opened for, per configured store
            Location2 storeConfig = SessionState.DEFAULT.settings.getLocation();
            // No location or column 0 selects BillingManager. Any other column selects
            // StoreRequest, except 50256, which selects HuaweiPurchaseHelper. The chosen helper
            // gets this activity before the profile info is saved.
            if (storeConfig != null && storeConfig.getColumn() != 0) {
                Location2 currentConfig = SessionState.DEFAULT.settings.getLocation();
                if (currentConfig != null && currentConfig.getColumn() != 50256) {
                    StoreRequest.instance.activity = this;
                    PurchaseHandler.saveOtherProfileInfo(otherProfileName, otherProfileId);
                } else {
                    HuaweiPurchaseHelper.instance.activity = this;
                    PurchaseHandler.saveOtherProfileInfo(otherProfileName, otherProfileId);
                }
            } else {
                BillingManager.instance.activity = this;
                PurchaseHandler.saveOtherProfileInfo(otherProfileName, otherProfileId);
            }
            if (getIntent().getExtras() != null) {
                getIntent().getExtras().getBoolean("fromVipRequired", false);
            }
            setupViews();
        } catch (Throwable t) {
            ErrorHandler.instance.handleError(t, true);
            // Besides the error report, the exception message is shown as a toast.
            showToast(t.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.dialog != null) {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // 16908332 is the value of android.R.id.home, the toolbar's up arrow.
                case 16908332:
                    if (!this.pendingExit) {
                        finish();
                        break;
                    }
                    PurchaseHelper.showPaymentWarning(this);
                    break;
            }
            // super still runs after finish or the warning, and its result is returned.
            return super.onOptionsItemSelected(item);
        } catch (Throwable t) {
            ErrorHandler.instance.handleError(t, true);
            return true;
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (!this.loaded) {
                this.loaded = true;
                Location2 storeConfig = SessionState.DEFAULT.settings.getLocation();
                // A location with a non-zero column skips the billing check; otherwise
                // ensureConnected(false) decides whether plans load at once.
                if ((storeConfig != null && storeConfig.getColumn() != 0) || BillingManager.instance.ensureConnected(false)) {
                    loadPlans();
                } else {
                    ResultCallback callback = new ResultCallback(this, 2);
                    Location2 currentConfig = SessionState.DEFAULT.settings.getLocation();
                    // If the settings have not changed since the test above, this branch is taken
                    // and a new billing connection is started, with its outcome going to the
                    // ResultCallback.
                    if (currentConfig == null || currentConfig.getColumn() == 0) {
                        BillingManager.instance.startConnection2(callback);
                    } else {
                        callback.onSuccesfull();
                    }
                }
            }
        } catch (Exception e) {
            ErrorHandler.instance.handleError(e, true);
        }
    }

    @Override
    public void onProductsLoaded(ArrayList myPlans) {
        hideProgressBar();
        // The raw list is cast element by element to ProductPrice, and each plan gets the label V,
        // the same code loadPlans passes to querySkuDetails.
        for (ProductPrice plan : (ArrayList<ProductPrice>) myPlans) {
            plan.setLabel("V");
        }
        Collections.sort(myPlans, new SortComparator(2));
        // Sorting runs on the calling thread; only the view update is posted to the UI thread.
        runOnUiThread(new UiUpdateTask(this, myPlans, 6));
    }

    public final void setupViews() {
        findViewById(R.id.activateVip).setOnClickListener(new ActivityActionClickListener(this, 10));
        this.viewPager = (CustomViewPager) findViewById(R.id.vip_view_pager);
        this.indicatorLayout = (LinearLayout) findViewById(R.id.viewPagerIndicator);
        // The adapter gets five empty slots. pageCount is then read back from it, and one
        // indicator dot is built per page.
        Object[] pages = new Object[5];
        VipPagerAdapter adapter = new VipPagerAdapter();
        adapter.inflater = null;
        adapter.items = pages;
        // layout_inflater is the name of Context.LAYOUT_INFLATER_SERVICE.
        adapter.inflater = (LayoutInflater) getSystemService("layout_inflater");
        this.pagerAdapter = adapter;
        this.viewPager.setAdapter(adapter);
        this.viewPager.addOnPageChangeListener(new VipPageIndicatorListener(this));
        this.pageCount = this.pagerAdapter.getCount();
        this.indicatorDots = new ImageView[this.pageCount];
        int i = 0;
        while (i < this.pageCount) {
            this.indicatorDots[i] = new ImageView(this);
            this.indicatorDots[i].setImageDrawable(getDrawable(R.drawable.noneselecteditem_dot));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so the spacing is 4 px on each side, not dp.
            params.setMargins(4, 0, 4, 0);
            this.indicatorLayout.addView(this.indicatorDots[i], params);
            i++;
        }
        // Dot 0 starts selected to match setCurrentItem(0); a page count of 0 would make this
        // index throw.
        this.indicatorDots[0].setImageDrawable(getDrawable(R.drawable.selecteditem_dot));
        this.viewPager.setCurrentItem(0);
    }

    public final void loadPlans() {
        try {
            showProgressBar();
            ArrayList<String> planDays = new ArrayList<>();
            // With no configured plan days, the defaults 1, 2, 3, 7 and 365 are queried. Otherwise
            // the setting is trimmed and split on commas without trimming each item, so "7, 30"
            // gives "7" and " 30".
            if (AppUtils.isBlank(SessionState.DEFAULT.settings.getVipPlanDays())) {
                planDays.add("1");
                planDays.add("2");
                planDays.add("3");
                planDays.add("7");
                planDays.add("365");
            } else {
                String[] days = SessionState.DEFAULT.settings.getVipPlanDays().trim().split(",");
                for (String day : days) {
                    planDays.add(day);
                }
            }
            // The progress bar shown above is hidden again in onProductsLoaded.
            PurchaseHelper.querySkuDetails("V", planDays);
        } catch (Exception e) {
            ErrorHandler.instance.handleError(e, true);
        }
    }
}
