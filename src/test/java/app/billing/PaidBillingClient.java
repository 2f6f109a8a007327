/*
 * A BillingClient whose every call succeeds with response code OK, and whose callbacks are posted
 * to a main-looper handler. They therefore run later, once a test lets that looper run, rather
 * than inside the call. install makes it BillingManager.instance's client and gives it the manager
 * as purchases listener, so a launched flow's purchase reaches the manager the way a store update
 * would. consumed records tokens for tests to check. Purchase and history queries always return
 * empty lists, and the price-change and product-details calls never answer.
 */
package app.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * For the tests only: a Google Play store that takes the payment. It lists every product it is
 * asked for, at 0.99 a unit, and a purchase flow it launches ends paid, with an order id and token
 * of its own, handed to the purchases listener as Play hands them.
 */
public final class PaidBillingClient extends BillingClient {
    /**
     * The manager passed in by install; onPurchasesUpdated is the only call made on it.
     */
    private final PurchasesUpdatedListener listener;
    /**
     * Callbacks go through this handler so they arrive after the method returns, as the library's
     * asynchronous calls do.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Counts launched flows and numbers their order ids and tokens; it is never reset while the
     * instance lives.
     */
    private int orders;
    /** The tokens of the purchases consumed, in order. */
    public final List<String> consumed = new ArrayList<>();

    private PaidBillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** The store BillingManager talks to from now on (instead of the one it builds). */
    public static PaidBillingClient install() {
        // The manager both owns the client and listens to it. A new install replaces the previous
        // client, so orders starts at zero again.
        PaidBillingClient client = new PaidBillingClient(BillingManager.instance);
        BillingManager.instance.billingClient = client;
        return client;
    }

    /**
     * Clears the manager's client field; resetStores calls this between tests.
     */
    public static void uninstall() {
        BillingManager.instance.billingClient = null;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getConnectionState() {
        return ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Setup is reported as finished on a later main-looper turn; endConnection does nothing,
        // so the client stays ready and connected.
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    @Override
    public void endConnection() {
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        // One listing per requested id, each priced 0.99 USD, which is 990000 micros since one
        // unit is 1000000 micros.
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("title", "Product " + sku).put("description", "Product " + sku).put("price", "0.99")
                        .put("price_amount_micros", 990000).put("price_currency_code", "USD").toString()));
            }
        } catch (Exception e) {
            // A JSON failure fails the test at once instead of reaching the listener.
            throw new AssertionError(e);
        }
        // details is complete before posting, so the listener sees every listing; an empty id list
        // gives an empty response.
        main.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /** The flow ends paid: the product it was built with is bought. */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        try {
            // the SkuDetails the flow was built with (billing 5.1.0 keeps them under this name)
            SkuDetails sku = (SkuDetails) params.zze().get(0);
            // In the first flow this gives orderId GPA.TEST-1 and token token-1-<id>; the counter
            // keeps tokens distinct across the flows of one test.
            orders++;
            // In the library's Purchase, purchaseState 0 reads as purchased, and acknowledged is
            // false.
            Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA.TEST-" + orders)
                    .put("packageName", activity.getPackageName()).put("productId", sku.getSku())
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", "token-" + orders + "-" + sku.getSku()).put("acknowledged", false).toString(), "signature");
            // The update is posted, so launchBillingFlow returns OK first and the listener runs on
            // a later main-looper turn.
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return result(BillingResponseCode.OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        // The token is recorded at once, before the posted response, so a test sees it even before
        // the looper runs.
        consumed.add(params.getPurchaseToken());
        main.post(() -> consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken()));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        // Both query forms report no owned purchases, so nothing is ever returned from a purchase
        // query.
        main.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    @Override
    public void queryPurchasesAsync(String type, PurchasesResponseListener purchasesListener) {
        main.post(() -> purchasesListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener historyListener) {
        main.post(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    @Override
    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener historyListener) {
        main.post(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature is reported as supported, and in-app messages answer OK without calling
        // the listener.
        return result(BillingResponseCode.OK);
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener messageListener) {
        return result(BillingResponseCode.OK);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    @Override
    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener changeListener) {
    }

    /**
     * Neither the price-change flow nor a product-details query ever calls its listener.
     */
    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
    }
}
