// Stand-in for HMS IAP's OwnedPurchasesResult (HMS is not served).
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

public class OwnedPurchasesResult extends Result {
}
