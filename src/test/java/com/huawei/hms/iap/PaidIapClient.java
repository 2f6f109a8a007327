package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * For the tests only: a Huawei store that takes the payment. It lists the products it is asked
 * for, opens a payment screen (PAY_SCREEN) for a purchase, and the screen's outcome is a paid
 * purchase with a signature of its own (not Huawei's: only Huawei's key makes one the app accepts).
 */
public final class PaidIapClient implements IapClient {
    public static final String PAY_SCREEN = "com.huawei.hms.iap.test.PAY";

    public static void install() {
        Iap.client = new PaidIapClient();
    }

    public static void uninstall() {
        Iap.client = new UnpaidIapClient();
    }

    @Override
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq request) {
        List<ProductInfo> products = new ArrayList<>();
        for (String id : request.getProductIds()) products.add(new ProductInfo(id, "Product " + id, "Product " + id, "0.99", "USD"));
        return Task.succeeded(new ProductInfoResult(products));
    }

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq request) {
        PurchaseIntentResult result = new PurchaseIntentResult();
        result.setStatus(new Status(0, new Intent(PAY_SCREEN).putExtra("productId", request.getProductId())));
        return Task.succeeded(result);
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq request) {
        return Task.succeeded(new OwnedPurchasesResult());
    }

    @Override
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq request) {
        return Task.succeeded(new ConsumeOwnedPurchaseResult());
    }

    /** The payment screen's outcome: paid, for the product it was opened for. */
    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        try {
            String purchase = new JSONObject().put("productId", data.getStringExtra("productId")).put("purchaseToken", "hw-token")
                    .put("orderId", "HW-ORDER-1").put("purchaseState", 0).put("consumptionState", 0).toString();
            return new PurchaseResultInfo(0, purchase, "c2lnbmVkIGJ5IHRoZSB0ZXN0");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
