// Stand-in for Huawei's store behind HMS IAP (not served, a billing service): it answers unpaid, always.
// It offers no products, owns no purchases, cancels every purchase (60000) and has nothing to consume.
package com.huawei.hms.iap;

import android.content.Intent;

import java.util.Collections;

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

/**
 * The requests and the intent are ignored; the owned-purchases result has no status set, so
 * getStatus gives null, and its lists are empty; the parsed outcome has null purchase data and
 * signature.
 */
final class UnpaidIapClient implements IapClient {
    static final int CANCELLED = 60000;

    @Override
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq request) {
        return Task.succeeded(new ProductInfoResult(Collections.<ProductInfo>emptyList()));
    }

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq request) {
        return Task.failed(new IapApiException(CANCELLED, "the purchase was not paid"));
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq request) {
        return Task.succeeded(new OwnedPurchasesResult());
    }

    @Override
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq request) {
        return Task.failed(new IapApiException(CANCELLED, "nothing was bought"));
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(CANCELLED, null, null);
    }
}
