/*
 * Runs in-app purchases through the Play Billing client. startConnection2 builds and connects a
 * client, whose purchase updates reach onPurchasesUpdated and then handlePurchase, which records
 * each new purchase in preferences and consumes it. restorePurchases resubmits that record through
 * submitPurchase, or queries owned items when none is stored. The shared instance holds the client
 * and the reconnect counter, and consume and query calls need a connected client, which
 * ensureConnected checks.
 */
package app.billing;

import app.call.ActionDispatcher;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ResultCallback;

import java.util.List;

public final class BillingManager extends PurchaseHandler implements PurchasesUpdatedListener {
	public static final BillingManager instance = new BillingManager();

	public BillingClient billingClient;
	/**
	 * Counts connection attempts made by startConnection2; once it passes 3, reconnecting stops
	 * unless retryPending is set.
	 */
	public int            retryCount = 0;
	public boolean        isPurchaseScreen;

	public void consumePurchase(Purchase purchase, String token) {
		try {
			ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
			billingClient.consumeAsync(consumeParams, new ActionDispatcher(this, 16, purchase, false));
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	/**
	 * Returns true only for a purchased, unacknowledged item, which is recorded and consumed;
	 * pending and already acknowledged purchases return false and are left alone.
	 */
	public boolean handlePurchase(Purchase purchase) {
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			if (!purchase.isAcknowledged()) {
				String label = null;
				// Only the first product id is kept; with no products the label stays null and is
				// stored as the text "null", so the record still has three fields, e.g.
				// "p1|tok|ord".
				if (purchase.getProducts() != null && purchase.getProducts().size() > 0) label = purchase.getProducts().get(0);

				((MainActivity) CallbackTask.getInstance().payload).getClass();
				((ImageLoader) MainActivity.holder.preferences).putValue("LAST_PURCHASE_INFO", label + "|" + purchase.getPurchaseToken() + "|" + purchase.getOrderId());

				// The record is written before consuming, so restorePurchases can still resubmit
				// the purchase if the later steps do not finish.
				consumePurchase(purchase, purchase.getPurchaseToken());
				return true;
			}
		} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
			return false;
		else
			return false;
		return false;
	}

	public void startConnection2(ResultCallback result) {
		try {
			// Reconnecting is limited unless a purchase is still pending.
			if (retryPending || retryCount <= 3) {
				// A new client is built on every attempt and overwrites the field, and the
				// connection result goes to an ActionDispatcher holding the caller's callback,
				// which may be null.
				billingClient = BillingClient.newBuilder(activity)
				                             .enablePendingPurchases()
				                             .setListener(this).build();
				billingClient.startConnection(new ActionDispatcher(this, 15, result, false));
				// Incremented only after startConnection is called, so an exception while building
				// does not count as an attempt.
				retryCount++;
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	public boolean ensureConnected(boolean initFirst) {
		// A missing or not-ready client returns false; with initFirst true it also starts a
		// connection with no callback, so callers must try again later.
		if (billingClient == null || !billingClient.isReady()) {
			if (initFirst) this.startConnection2(null);
			return false;
		}
		return true;
	}

	public void restorePurchases() {
		try {
			((MainActivity) CallbackTask.getInstance().payload).getClass();
			String info = ((ImageLoader) MainActivity.holder.preferences).getValue("LAST_PURCHASE_INFO");
			if (info == null) {
				billingClient.queryPurchasesAsync(QueryPurchasesParams
						                                  .newBuilder()
						                                  .setProductType(BillingClient.ProductType.INAPP)
						                                  .build(), new BillingResponseHandler(this));
				return;
			}

			String[] parts = info.split("\\|");
			// The record must split into exactly three fields (label, token, order id); any other
			// shape is ignored.
			if (parts.length == 3) submitPurchase(0, parts[0], parts[1], parts[2]);
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}

	@Override
	public void onPurchasesUpdated(BillingResult receipt, List purchases) {
		try {
			if (receipt.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				for (Purchase purchase : (List<Purchase>) purchases)
					handlePurchase(purchase);

			} else if (receipt.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
				// Nothing to do when the user cancels.
			} else if (receipt.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
				activity.showToast(AppUtils.getString(R.string.account_vip_retry));
				billingClient.queryPurchaseHistoryAsync(BillingClient.ProductType.INAPP, new BillingResponseHandler(this));
			}

			// Whatever the response code, the activity is told the purchase finished while
			// retryPending is set.
			if (retryPending) ((PurchaseCallback) activity).onPurchaseFinished();
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}
}
