/*
 * Turns a Huawei product query result into ProductPrice entries tagged with the requested product
 * type and hands them to the Huawei helper's activity through PurchaseCallback.
 */
package app.billing;

import app.task.Observer;
import app.util.CrashReporter;

import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.mobile.eris.model.ProductPrice;

import java.util.ArrayList;

public final class ProductInfoCallback implements Observer {
	public final String productType;

	public ProductInfoCallback(String productType, int kind) {
		switch (kind) {
			case 1:
				this.productType = productType;
				return;
			default:
				{
					// Makes sure the Huawei helper is initialized.
					HuaweiPurchaseHelper helper = HuaweiPurchaseHelper.instance;
					this.productType = productType;
					return;
				}
		}
	}

	@Override
	public void onSuccess(Object o) {
		ProductInfoResult result = (ProductInfoResult) o;
		// A null result or an empty product list returns without calling onProductsLoaded, so the
		// activity gets no list at all.
		if (result == null) return;

		try {
			if (result.getProductInfoList().isEmpty()) return;

			ArrayList<ProductPrice> products = new ArrayList<>();
			for (ProductInfo product : result.getProductInfoList()) {
				ProductPrice entity = new ProductPrice(0);
				entity.setPrice(product.getPrice());
				entity.setUnit(product.getCurrency());
				entity.setLabel(this.productType);
				entity.setKey(product.getProductId());
				// The original ProductInfo is kept as payload, and the product description, not a
				// formatted price, fills the display-price field.
				entity.setPayload(product);
				entity.setTitle(product.getProductName());
				entity.setDisplayPrice(product.getProductDesc());

				products.add(entity);
			}

			// Delivery only happens when the activity implements PurchaseCallback; otherwise the
			// built list is dropped.
			if (HuaweiPurchaseHelper.instance.activity instanceof PurchaseCallback) ((PurchaseCallback) HuaweiPurchaseHelper.instance.activity).onProductsLoaded(products);
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		}
	}
}
