package com.mobile.eris.activity;

import android.view.View;

import app.billing.BillingManager;
import app.storage.ImageLoader;
import app.util.CallbackTask;
import app.util.AppGlobals.ErrorHandler;

/**
 * Action 0 ignores the click. Any other value loads the store's terms and conditions (request
 * 111 of the primary store), shown in a dialog.
 */
public final class PaymentTermsClickListener implements View.OnClickListener {

    public final int action;

    public PaymentTermsClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0 -> { }
            default -> onViewTapped(v);
        }
    }

    private static void onViewTapped(View v) {
        try {
            BillingManager store = BillingManager.instance;
            // The CallbackTask payload must be the MainActivity, or the cast fails and is
            // reported.
            MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
            ((ImageLoader) mainActivity.services.shopManager).sendRequest(store, 111, true, "C");
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }
}
