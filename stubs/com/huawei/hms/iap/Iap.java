// Stand-in for HMS IAP's entry point (HMS is not served). The store behind it is the unpaid stand-in store
// (UnpaidIapClient): nothing is ever paid.
package com.huawei.hms.iap;

import android.content.Context;

public final class Iap {
    static IapClient client = new UnpaidIapClient();

    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return client;
    }
}
