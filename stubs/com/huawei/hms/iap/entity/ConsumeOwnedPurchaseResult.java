// Stand-in for HMS IAP's ConsumeOwnedPurchaseResult (HMS is not served).
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Result;

public class ConsumeOwnedPurchaseResult extends Result {
}
