/*
 * Passes Google Play Billing callbacks on to a BillingManager. For purchase history, each record's
 * token is sent to consumePurchase with a null first argument. For purchase queries, each purchase
 * in a non-empty list goes to handlePurchase, and any exception is reported to CrashReporter.
 */
package app.billing;

import app.util.CrashReporter;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class BillingResponseHandler implements PurchaseHistoryResponseListener, PurchasesResponseListener
{
    public final BillingManager purchaseHandler;
    
    public BillingResponseHandler(final BillingManager purchaseHandler) {
        this.purchaseHandler = purchaseHandler;
    }
    
    @Override
    public void onPurchaseHistoryResponse(final BillingResult billingResult, final List<PurchaseHistoryRecord> list) {
        // Response code 0 is the billing client's OK code. A failed response or a null list
        // consumes nothing.
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (final PurchaseHistoryRecord purchaseHistoryRecord : list) {
                final String purchaseToken = purchaseHistoryRecord.getPurchaseToken();
                this.purchaseHandler.consumePurchase(null, purchaseToken);
            }
        }
    }
    
    @Override
    public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> list) {
        try {
            if (list != null && list.size() > 0) {
                for (final Purchase purchase : list) {
                    this.purchaseHandler.handlePurchase(purchase);
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
