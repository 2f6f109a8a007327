package com.mobile.eris.activity;

import android.view.View;

import billing.PrimaryStore;
import app.util.CallbackTask;
import app.util.AppGlobals.ErrorHandler;
import shop.ShopManager;

/**
 * Action 0 ignores the click. Any other value starts a purchase through the primary store.
 */
public final class ActionClickListener2 implements View.OnClickListener {

    public final int action;

    public ActionClickListener2(int action) {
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
            PrimaryStore store = PrimaryStore.instance;
            // The CallbackTask payload must be the MainActivity, or the cast fails and is
            // reported.
            MainActivity mainActivity = (MainActivity) CallbackTask.getInstance().payload;
            ((ShopManager) mainActivity.services.shopManager).startPurchase(store, 111, true, "C");
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }
}
