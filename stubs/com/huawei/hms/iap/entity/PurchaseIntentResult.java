// Stand-in for HMS IAP's PurchaseIntentResult (HMS is not served).
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

public class PurchaseIntentResult extends Result {
}
