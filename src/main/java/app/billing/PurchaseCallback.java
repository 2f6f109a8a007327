/*
 * Receives loaded store product lists and notice that a purchase finished.
 */
package app.billing;

import com.mobile.eris.model.ProductPrice;

import java.util.ArrayList;

public interface PurchaseCallback {
	void onProductsLoaded(ArrayList<ProductPrice> products);

	void onPurchaseFinished();
}
